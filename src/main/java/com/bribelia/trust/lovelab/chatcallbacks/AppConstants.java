/*
 * Holds shared constants only. Colours are ints in 0xAARRGGBB form, ready for calls such as
 * setBackgroundColor, and the animation fields alias library enums so callers name them in one
 * place.
 */
package com.bribelia.trust.lovelab.chatcallbacks;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.slider.library.SliderLayout;

/**
 * App-wide constants: ARGB colours, view and slider animations, and the dating sites list.
 */
public class AppConstants {

    public static final int COLOR_WHITE = 0xFFFFFFFF;
    public static final int COLOR_BLACK = 0xFF000000;
    /**
     * Alpha 00 makes it fully transparent, whatever the RGB part holds.
     */
    public static final int COLOR_TRANSPARENT = 0x00000000;
    public static final int COLOR_LIGHT_GREY = 0xFFBDBDBD;
    /**
     * The same RGB as COLOR_LIGHT_GREY with alpha 0x80, 128 of 255, so about half opaque.
     */
    public static final int COLOR_LIGHT_GREY_FADED = 0x80BDBDBD;
    public static final int COLOR_DARKER_GREY = 0xFF424242;
    public static final int COLOR_GREEN = 0xFF4CAF50;
    public static final int COLOR_RED = 0xFFF44336;
    public static final int COLOR_LOVE_LAB_PINK = 0xFFF33558;
    public static final int COLOR_LOVE_LAB_PINK_DARKER = 0xFFC2203F;
    public static final int COLOR_LOVE_LAB_SLIGHTLY_DIFFERENT_PINK = 0xFFFF5C7C;
    public static final int COLOR_LOVE_LAB_ORANGE = 0xFFFF8F3F;
    public static final int COLOR_LOVE_LAB_YELLOW = 0xFFFFC82C;
    public static final int COLOR_LOVE_LAB_BLUE = 0xFF1E90FF;
    public static final int COLOR_LOVE_LAB_TURQUOISE = 0xFF1FC8B8;

    /**
     * Entrance and exit effects from the view animation library; each constant is just the library
     * enum value.
     */
    public static final Techniques IN_PULSE = Techniques.Pulse;
    public static final Techniques IN_FADE_UP = Techniques.FadeInUp;
    public static final Techniques IN_FADE_DOWN = Techniques.FadeInDown;
    public static final Techniques IN_LEFT_SLIDE = Techniques.SlideInLeft;
    public static final Techniques IN_ZOOM_UP = Techniques.ZoomInUp;
    public static final Techniques OUT_ZOOM_DOWN = Techniques.ZoomOutDown;

    /**
     * Page transition effects for the image slider.
     */
    public static final SliderLayout.Transformer ANIM_TABLET = SliderLayout.Transformer.Tablet;
    public static final SliderLayout.Transformer ANIM_DEPTH_PAGE = SliderLayout.Transformer.DepthPage;

    /**
     * A line break for building multi-line text.
     */
    public static final String NEW_LINE = "\n";

    /**
     * Same sites in the same order as R.array.dating_sites_list; the index is the stored id and
     * index 6 ("Other") is the fallback.
     */
    public static final String[] DATING_SITES_LIST = {"Match", "OkCupid", "Plenty of Fish", "eHarmony", "Tinder", "Bumble", "Other"};
}
