/*
 * Sends one analytics event per process; once started is set, every later call returns before
 * reporting.
 */
package org.cocos2dx.javascript.web

import cn.branonex.analytics.AnalyticsAgent

/**
 * Reports the device's advertising id (OAID) once a process. The OAID comes from the device maker's id
 * service, which this build has none of, so the report says it is unavailable.
 */
object OaidReportHelper {
    private var started = false

    fun startReport() {
        if (started) return
        started = true
        AnalyticsAgent.onEvent(null, "oaid_report", "unavailable")
    }
}
