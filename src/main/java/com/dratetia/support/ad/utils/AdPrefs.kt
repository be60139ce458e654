/*
 * Keeps the ad server's cookie in the app-private "ad_sdk" preferences; apply writes in the
 * background, and getCookie gives null until a cookie is stored.
 */
package com.dratetia.support.ad.utils

import android.content.Context
import com.dratetia.support.ad.AdConfigHolder

/** The ad SDK's stored values. */
object AdPrefs {
    private fun prefs() = AdConfigHolder.instance.context.getSharedPreferences("ad_sdk", Context.MODE_PRIVATE)

    /** The ad server's cookie (oob.cookie), sent back with the common parameters. */
    @JvmStatic
    fun setCookie(cookie: String) = prefs().edit().putString("cookie", cookie).apply()

    @JvmStatic
    fun getCookie(): String? = prefs().getString("cookie", null)
}
