package cn.branonex.adstatistic.model

/**
 * One stored ad/app event: its type code, the ad id it concerns (or null) and the time in milliseconds.
 */
data class AnalyticsEvent(val type: String, val extra: String?, val time: String)
