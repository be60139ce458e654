/*
 * Holds one cached response: status, reason, MIME type, charset, headers, a modified flag and a
 * body stream that can be replaced.
 */
package com.dratetia.support.webviewcache

import java.io.BufferedInputStream

data class WebResource(val responseCode: Int,
        val reasonPhrase: String?,
        val mimeType: String?,
        val charset: String?,
        var inputStream: BufferedInputStream,
        val responseHeaders: Map<String, String>,
        val isModified: Boolean)
