/*
 * Locale.US keeps a dot as the decimal mark; 1.54 gives "1.5s".
 */
package com.dratetia.support.ad.utils

object TimeFormatter {
    /** Seconds as "1.5s". */
    @JvmStatic
    fun format(seconds: Float): String = String.format(java.util.Locale.US, "%.1fs", seconds)
}
