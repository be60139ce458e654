/*
 * Shared OkHttp client, built on first use, and a Gson instance.
 */
package com.dratetia.support.ad.api

import com.google.gson.Gson
import okhttp3.OkHttpClient

/** The HTTP client of the tracking and click-URL requests. */
object AdHttp {
    val client: OkHttpClient by lazy { OkHttpClient() }
    val gson = Gson()
}
