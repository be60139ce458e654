/*
 * Reads device and app values for uploads and turns a missing system value into an empty string,
 * so each function returns a non-null String.
 */
package cn.branonex.adstatistic.utils

import android.content.Context
import android.os.Build
import android.provider.Settings

object AdDeviceInfo {

    /**
     * The ANDROID_ID, or "" when it cannot be read.
     */
    fun deviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    fun osVersion(): String = Build.VERSION.RELEASE ?: ""

    fun model(): String = Build.MODEL ?: ""

    fun packageName(context: Context): String = context.packageName
}
