/*
 * Builds the common request parameters from the app context and build info, gives the app's user
 * agent, and turns a GDT click URL into its JSON-answer form.
 */
package com.dratetia.support.ad.utils

import android.net.Uri
import android.os.Build
import com.dratetia.support.ad.AdConfigHolder
import com.dratetia.support.clutils.utils.AndroidUtils

/** The ad server's common parameters, and the click-URL form that answers with JSON. */
object AdParams {

    @JvmStatic
    fun buildParams(): Map<String, String> {
        val context = AdConfigHolder.instance.context
        val params = linkedMapOf(
            "platform" to "android",
            "package" to context.packageName,
            "osVersion" to Build.VERSION.RELEASE.orEmpty(),
            "model" to Build.MODEL.orEmpty()
        )
        // The stored cookie goes last and only when present; the linked map keeps this insertion
        // order.
        AdPrefs.getCookie()?.let { params["cookie"] = it }
        return params
    }

    @JvmStatic
    fun userAgent(): String = AndroidUtils.userAgent(AdConfigHolder.instance.context)

    /** A GDT click URL that doesn't yet ask for the JSON answer. */
    @JvmStatic
    fun shouldRedirect(url: String): Boolean = GdtUrlHelper.isGdtUrl(url) && Uri.parse(url).getQueryParameter("acttype") == null

    @JvmStatic
    fun redirect(url: String): String = Uri.parse(url).buildUpon().appendQueryParameter("acttype", "1").build().toString()
}
