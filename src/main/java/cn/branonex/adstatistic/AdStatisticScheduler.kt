/*
 * Runs EventDispatcher.flush on the main looper every 30 seconds, and each run schedules the next.
 * scheduleFlush clears pending callbacks first, so repeated calls never stack timers.
 */
package cn.branonex.adstatistic

import android.os.Handler
import android.os.Looper
import cn.branonex.adstatistic.event.EventDispatcher

internal object AdStatisticScheduler {

    private val handler = Handler(Looper.getMainLooper())

    fun scheduleFlush() {
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(FlushTask, 30 * 1000L)
    }

    private object FlushTask : Runnable {

        override fun run() {
            EventDispatcher.flush()
            scheduleFlush()
        }

    }

}
