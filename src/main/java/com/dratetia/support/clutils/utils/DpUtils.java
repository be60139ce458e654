/*
 * A float dp goes straight to DensityUtils and is rounded to the nearest pixel.
 */
package com.dratetia.support.clutils.utils;

/** The name some callers use for {@link DensityUtils#dp2px(float)}. */
public final class DpUtils {
    private DpUtils() {
    }

    public static int dpToPx(float dp) {
        return DensityUtils.dp2px(dp);
    }
}
