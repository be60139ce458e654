/*
 * Gathers an upload's app, base, device and plan values with the queued events; every property
 * starts null.
 */
package cn.branonex.adstatistic.model

/**
 * The body of an upload to the statistics server, sent as gzip JSON.
 */
class SubmitDataModel {
    var app: AppInfo? = null
    var base: BaseInfo? = null
    var plan: String? = null
    var device: DeviceInfo? = null
    var event: List<AnalyticsEvent>? = null
}
