/*
 * Identifies the app in an upload by its package name alone.
 */
package cn.branonex.adstatistic.model

data class AppInfo(val packageName: String)
