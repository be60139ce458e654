/*
 * Writes debug and error lines to Logcat under one tag; log is another name for d.
 */
package com.dratetia.support.ad.utils

import android.util.Log

/** The ad SDK's debug log. */
object AdLogger {
    private const val TAG = "AdSdk"

    @JvmStatic
    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    @JvmStatic
    fun log(msg: String) = d(msg)

    @JvmStatic
    fun e(msg: String, e: Throwable) {
        Log.e(TAG, msg, e)
    }
}
