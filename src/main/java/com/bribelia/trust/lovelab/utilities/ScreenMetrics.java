/*
 * Keeps the DisplayMetrics taken from the context's resources and exposes their pixel width and
 * height for callers that size views to the screen.
 */
package com.bribelia.trust.lovelab.utilities;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen size in pixels, read when built.
 */
public class ScreenMetrics {

    private final DisplayMetrics metrics;

    public ScreenMetrics(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    public int getPixelsWidth() {
        return metrics.widthPixels;
    }

    public int getPixelsHeight() {
        return metrics.heightPixels;
    }
}
