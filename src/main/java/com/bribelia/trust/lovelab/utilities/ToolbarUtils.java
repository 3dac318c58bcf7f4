package com.bribelia.trust.lovelab.utilities;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;

import com.bribelia.trust.lovelab.R;

public class ToolbarUtils {

    /**
     * The support library's back arrow, tinted with the given ARGB colour, for setHomeAsUpIndicator.
     */
    public static Drawable getToolbarBackArrow(Context context, int color) {
        Drawable arrow = AppCompatResources.getDrawable(context, R.drawable.abc_ic_ab_back_material).mutate();
        arrow.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        return arrow;
    }
}
