/*
 * Forwards event counts and elapsed-time measures to the analytics AdLogger, passing every
 * argument through unchanged.
 */
package com.dratetia.support.ad.stat

import android.content.Context
import com.dratetia.support.ad.analytics.AdLogger

/** The load task's events, counted through the ad event log. */
object AdStat {
    fun onEvent(context: Context?, event: String, label: String) = AdLogger.log(context, event, label)

    fun costTime(start: Long): Float = AdLogger.elapsedSeconds(start)
}
