/*
 * Loader contract: load returns a resource or null; NetworkCacheLoader's clear closes its disk
 * cache.
 */
package com.dratetia.support.webviewcache.loader

import com.dratetia.support.webviewcache.WebResource
import com.dratetia.support.webviewcache.WebResourceRequestModel

interface ResourceLoader {

    fun load(request: WebResourceRequestModel): WebResource?

    fun clear()
}
