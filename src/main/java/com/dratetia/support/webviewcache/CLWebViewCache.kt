/*
 * onLoadUrl and onOverrideUrlLoading, on the web view's thread, fix the strategy and user agent
 * for the current page. interceptRequest runs per request on another thread and reads these fields
 * to decide whether the loader serves the request. The fields are volatile for that cross-thread
 * read.
 */
package com.dratetia.support.webviewcache

import android.content.Context
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.dratetia.support.webviewcache.loader.NetworkCacheLoader
import com.dratetia.support.webviewcache.loader.ResourceLoader

/**
 * The web view's resource cache. The strategy gives each page that is loaded or navigated to a value:
 * -1 no cache (the web view loads without its own HTTP cache too), 0 the web view's default, 1 the page's
 * sub-resources (scripts, styles, images, fonts by their extension; GET only) come through NetworkCacheLoader,
 * from disk when they were fetched before. The cache closes when the owner is destroyed.
 */
class CLWebViewCache(context: Context, owner: LifecycleOwner) {

    fun interface CacheStrategy {
        fun getStrategy(url: String): Int
    }

    /**
     * The application context keeps the loader from holding on to the owner's activity.
     */
    private val loader: ResourceLoader = NetworkCacheLoader(context.applicationContext)
    private var cacheStrategy: CacheStrategy? = null
    @Volatile
    private var pageStrategy = 0
    @Volatile
    private var userAgent = ""

    init {
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                loader.clear()
            }
        })
    }

    fun setCacheStrategy(strategy: CacheStrategy?) {
        cacheStrategy = strategy
    }

    fun onLoadUrl(view: WebView, url: String) {
        // The user agent is read from the settings here so that interceptRequest, off the web
        // view's thread, never has to touch them.
        userAgent = view.settings.userAgentString ?: ""
        // With no strategy, or a value other than -1 or 1, the web view's default cache is used
        // and nothing is intercepted. The value covers every later request until the next load,
        // including late requests from the previous page.
        pageStrategy = cacheStrategy?.getStrategy(url) ?: 0
        view.settings.cacheMode = if (pageStrategy == -1) WebSettings.LOAD_NO_CACHE else WebSettings.LOAD_DEFAULT
    }

    fun onOverrideUrlLoading(view: WebView, url: String) {
        onLoadUrl(view, url)
    }

    /** The response from the cache, or null for the web view to load the request itself. Runs on the web view's I/O thread. */
    fun interceptRequest(request: WebResourceRequest): WebResourceResponse? {
        val scheme = request.url.scheme
        if (pageStrategy != 1 || request.isForMainFrame || !"GET".equals(request.method, true)
                || (scheme != "http" && scheme != "https")) {
            return null
        }
        val url = request.url.toString()
        if (!WebCacheUtils.isResourceExtension(WebCacheUtils.getFileExtension(url))) {
            return null
        }
        val mimeType = WebCacheUtils.getMimeType(url)
        val model = WebResourceRequestModel(url, WebCacheUtils.hashUrl(url), mimeType, request.requestHeaders ?: emptyMap(), userAgent)
        return WebResourceResponseBuilder.toWebResourceResponse(loader.load(model), mimeType)
    }
}
