/*
 * Groups the device, network, version, user and app identifiers sent in an upload.
 */
package cn.branonex.adstatistic.model

data class BaseInfo(
    val androidId: String,
    val network: String,
    val systemVersion: String,
    val model: String,
    val appVersion: String,
    val userName: String,
    val appId: String
)
