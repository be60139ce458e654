/*
 * Reports ad analytics events to AnalyticsAgent, each as a one-entry map from its label to 1.0,
 * and drops the event when the context is null.
 */
package com.dratetia.support.ad.analytics

import android.content.Context
import android.util.Log
import cn.branonex.analytics.AnalyticsAgent
import com.dratetia.support.clutils.utils.DebugUtils
import java.util.HashMap

object AdLogger {
    @JvmStatic
    fun log(context: Context?, eventId: String, label: String) {
        context?.let {
            if (DebugUtils.isDebug()) {
                Log.i("事件", "$eventId - $label")
            }
            val extras = HashMap<String, Double>()
            extras[label] = 1.0
            AnalyticsAgent.onEvent(context, eventId, extras)
        }
    }


    @JvmStatic
    fun elapsedSeconds(startTime: Long): Float {
        // Converts milliseconds to seconds, e.g. a start 1500 ms ago gives 1.5.
        return (System.currentTimeMillis() - startTime) / 1000.0f
    }
}
