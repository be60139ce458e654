/*
 * Describes the device in an upload; only imei may be null.
 */
package cn.branonex.adstatistic.model

data class DeviceInfo(
    val os: String,
    val manufacturer: String,
    val imei: String?,
    val systemVersion: String,
    val deviceId: String,
    val model: String,
    val androidId: String
)
