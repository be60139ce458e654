/*
 * dp rounds to whole pixels and pxToDp rounds back to whole dp, both through DensityUtils.
 */
package com.dratetia.support.clutils.utils;

/** The names some callers use for {@link DensityUtils}. */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    public static int dp(int dp) {
        return DensityUtils.dp2px(dp);
    }

    public static int pxToDp(int px) {
        return DensityUtils.pxToDp(px);
    }
}
