/*
 * Reads the density from the system resources, so no context is needed. dp2px rounds to the
 * nearest pixel, while px2dp returns an unrounded float.
 */
package com.dratetia.support.clutils.utils;

import android.content.res.Resources;

/** dp and px conversion with the system display density. */
public final class DensityUtils {
    private DensityUtils() {
    }

    public static int dp2px(float dp) {
        // Example: density 2.75 and 10 dp give 27.5 plus 0.5, truncated to 28 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(int dp) {
        return dp2px((float) dp);
    }

    public static float px2dp(int px) {
        return px / Resources.getSystem().getDisplayMetrics().density;
    }

    public static int pxToDp(int px) {
        return (int) (px2dp(px) + 0.5f);
    }
}
