/*
 * Turns a cached WebResource into an Android WebResourceResponse. It returns null when there is no
 * resource or the chosen MIME type is empty. A missing charset falls back to UTF-8.
 */
package com.dratetia.support.webviewcache

import android.os.Build
import android.webkit.WebResourceResponse

object WebResourceResponseBuilder {

    fun toWebResourceResponse(resource: WebResource?, urlMime: String): WebResourceResponse? {
        if (resource == null) {
            return null
        }
        // The resource's own MIME type wins over urlMime. If the result is empty, no response is
        // built.
        val mimeType = resource.mimeType ?: urlMime
        if (mimeType.isEmpty()) {
            return null
        }

        val encoding = if (resource.charset.isNullOrEmpty()) "UTF-8" else resource.charset

        // On Lollipop and later, the status, reason and headers are passed along. Older versions
        // only get the MIME type, encoding and stream.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val responseCode = resource.responseCode
            var reasonPhrase: String? = resource.reasonPhrase
            // A missing reason is filled in from the status: 200 gives "OK", and any other code,
            // such as 404, gives "ERR".
            if (reasonPhrase.isNullOrEmpty()) {
                reasonPhrase = if (responseCode == 200)
                               "OK"
            else
                               "ERR"
            }
            WebResourceResponse(mimeType, encoding, responseCode, reasonPhrase, resource.responseHeaders, resource.inputStream)
        } else WebResourceResponse(mimeType, encoding, resource.inputStream)
    }

}
