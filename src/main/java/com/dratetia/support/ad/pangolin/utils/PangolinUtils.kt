/*
 * A Java-static helper that hands the activity check to isActivityInvalid.
 */
package com.dratetia.support.ad.pangolin.utils

import android.content.Context
import com.dratetia.support.ad.gdt.util.isActivityInvalid

object PangolinUtils {
    /** True when the host activity is finishing or gone: nothing more is shown in it. */
    @JvmStatic
    fun isBlocked(context: Context): Boolean = isActivityInvalid(context)
}
