/*
 * Runnable that sends one GET request to an ad URL, passed through AdParams.redirect when
 * AdParams.shouldRedirect says so. execute blocks until the reply arrives, so run belongs on a
 * worker thread. No exception escapes run.
 */
package com.dratetia.support.ad.api

import cn.branonex.analytics.AnalyticsAgent
import com.dratetia.support.ad.AdConfigHolder.AdSdkHolder
import com.dratetia.support.ad.utils.AdParams
import com.dratetia.support.clutils.utils.AndroidUtils
import com.dratetia.support.clutils.utils.IoUtils
import okhttp3.Request

/**
 * 上报广告链接
 */
class AdUrlReporter(private val url: String, private val userAgent: String? = null) : Runnable {

    override fun run() {
        // A blank url sends no request and records no event.
        if (url.isBlank()) return
        // OkHttp does not treat an HTTP error status as an exception, so such a reply is closed
        // like any other and not counted.
        try {
            if (url.isNotBlank()) {
                // The redirect decision uses the original url, and so does the analytics key
                // below, not realUrl.
                val realUrl = if (AdParams.shouldRedirect(url)) AdParams.redirect(url) else url
                // The given userAgent is used only when non-empty; otherwise the device user
                // agent.
                val request = Request.Builder().url(realUrl)
                        .addHeader("User-Agent", if (userAgent.isNullOrEmpty()) AndroidUtils.userAgent(AdSdkHolder.config.context) else userAgent)
                        .addHeader("connection", "close").build()
                // Only the request matters; the response is closed unread.
                IoUtils.closeQuietly(AdHttp.client.newCall(request).execute())
            }
        } catch (e: Exception) {
            // Only a malformed url is counted (OkHttp's message names the URL); all other errors
            // are dropped silently.
            if (e.message?.contains("URL") == true) {
                AnalyticsAgent.onEvent(AdSdkHolder.config.context, "clmsg_report_error_url", HashMap<String, Double>().apply {
                    // The event key is at most the first 20 characters of the url; a 50-character
                    // url gives its first 20, a shorter one is used whole.
                    val max = url.length.coerceAtMost(20)
                    this[url.substring(0, max)] = 1.0
                })
            }
        }
    }
}
