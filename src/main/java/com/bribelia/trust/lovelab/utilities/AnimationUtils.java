/*
 * Plays one of the YoYo library's preset animations on a view for the given number of
 * milliseconds.
 */
package com.bribelia.trust.lovelab.utilities;

import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class AnimationUtils {

    public static void animateMyView(View view, int durationMs, Techniques technique) {
        YoYo.with(technique).duration(durationMs).playOn(view);
    }
}
