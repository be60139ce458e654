/*
 * Bundles a request's URL, key, urlMime value, headers and user agent.
 */
package com.dratetia.support.webviewcache

data class WebResourceRequestModel(
        val url: String,
        val key: String,
        val urlMime: String,
        val headers: Map<String, String>,
        val userAgent: String)
