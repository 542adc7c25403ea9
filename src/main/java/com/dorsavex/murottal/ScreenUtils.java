/*
 * Screen-size checks that read the context's current resources on each call.
 */
package com.dorsavex.murottal;

import android.content.Context;
import android.util.DisplayMetrics;

final class ScreenUtils {
    private ScreenUtils() {
    }

    static boolean isTablet(Context context) {
        // A 411 dp wide phone gives false and an 800 dp tablet gives true, whichever way either is
        // held.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * The screen's width in pixels as held upright, the shorter of its two sides.
     */
    static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A 1080 by 2340 pixel screen gives 1080 in portrait and in landscape.
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }
}
