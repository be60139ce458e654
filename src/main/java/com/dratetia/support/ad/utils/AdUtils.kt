/*
 * Joins and splits comma-separated zone ids, shares one main-thread Handler, and tells whether a
 * context's activity is gone.
 */
package com.dratetia.support.ad.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Handler
import android.os.Looper

object AdUtils {
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    /** Zone ids as the ad server takes them: "1,2". */
    @JvmStatic
    fun join(ids: Array<String>): String = ids.joinToString(",")

    /** The inverse of join, for the adIds attribute. */
    @JvmStatic
    fun splitIds(ids: String): Array<String> =
        ids.split(",").map { it.trim() }.filter { it.isNotEmpty() }.toTypedArray()

    @JvmStatic
    fun mainHandler(): Handler = handler

    /** True when the context's activity is finishing or destroyed. */
    @JvmStatic
    fun isActivityFinished(context: Context): Boolean {
        var current: Context? = context
        // Unwraps ContextWrapper layers until an Activity turns up; an application or other
        // non-activity context gives false.
        while (current is ContextWrapper) {
            if (current is Activity) return current.isFinishing || current.isDestroyed
            current = current.baseContext
        }
        return false
    }
}
