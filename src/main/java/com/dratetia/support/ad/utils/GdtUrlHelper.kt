/*
 * Recognises GDT click URLs by their host and resolves them off the main thread with AdUrlFetcher
 * on the shared pool.
 */
package com.dratetia.support.ad.utils

import android.net.Uri
import com.dratetia.support.ad.api.AdCallback
import com.dratetia.support.ad.api.AdUrlFetcher

/** Resolves a GDT click URL to its landing page (the browser's banner-ad route). */
object GdtUrlHelper {

    @JvmStatic
    fun isGdtUrl(url: String?): Boolean = Uri.parse(url.orEmpty()).host?.endsWith("gdt.example") == true

    /** The callback gets the landing page on the main thread. */
    @JvmStatic
    fun parseGdtUrl(url: String, callback: AdCallback) = AdExecutor.execute(AdUrlFetcher(url, callback))
}
