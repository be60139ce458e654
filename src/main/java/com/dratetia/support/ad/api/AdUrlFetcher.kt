/*
 * Runs as a Runnable that fetches one ad link, possibly rewritten by AdParams, with the device
 * User-Agent. It parses the JSON body into GDTOpenUrlResult and posts onSuccess or onFailure
 * through AdUtils.mainHandler() rather than calling back on the thread running run().
 */
package com.dratetia.support.ad.api

import com.dratetia.support.ad.AdConfigHolder.AdSdkHolder
import com.dratetia.support.ad.model.GDTOpenUrlResult
import com.dratetia.support.ad.utils.AdParams
import com.dratetia.support.ad.utils.AdUtils
import com.dratetia.support.clutils.utils.AndroidUtils
import com.dratetia.support.clutils.utils.IoUtils
import okhttp3.Request

/**
 * 请求广告链接，解析返回结果
 */
class AdUrlFetcher(private val url: String,
                   private var callback: AdCallback?) : Runnable {

    override fun run() {
        // A blank url ends the run without any callback.
        if (url.isBlank()) return
        try {
            val request = if (AdParams.shouldRedirect(url)) AdParams.redirect(url) else url
            val userAgent = AndroidUtils.userAgent(AdSdkHolder.config.context)
            val response = AdHttp.client.newCall(Request.Builder().url(request)
                    .addHeader("User-Agent", userAgent)
                    .addHeader("connection", "close")
                    .build()).execute()
            val result = AdHttp.gson.fromJson(response.body()?.string(), GDTOpenUrlResult::class.java)
            // A body that Gson parses to null, including an empty or missing body, posts neither
            // callback.
            if (result != null) {
                // Success needs both ret == 0 and non-null data. ret 0 with null data, or any
                // other ret, reports failure.
                if (result.ret == 0 && result.data != null) {
                    // The posted block reads callback when it runs, so calling clearCallback
                    // before then drops the result.
                    AdUtils.mainHandler().post {
                        callback?.onSuccess(result.data!!)
                    }
                } else {
                    AdUtils.mainHandler().post {
                        callback?.onFailure()
                    }
                }
            }
            IoUtils.closeQuietly(response)
        } catch (e: Exception) {
            AdUtils.mainHandler().post {
                callback?.onFailure()
            }
        }
    }

    fun clearCallback() {
        callback = null
    }
}
