/*
 * Builds one shared OkHttpClient on the first getClient call, with 20-second connect, read and
 * write timeouts, and hands back that same instance on every later call.
 */
package com.dratetia.support.webviewcache.loader

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

object HttpClientHolder {


    private lateinit var mClient: OkHttpClient
        private get
        private set

    fun getClient(): OkHttpClient {
        ensureClient()
        return mClient;
    }

    private fun ensureClient() {
        if (!::mClient.isInitialized) {
            mClient = OkHttpClient.Builder()
                .readTimeout(20L, TimeUnit.SECONDS)
                .writeTimeout(20L, TimeUnit.SECONDS)
                .connectTimeout(20L, TimeUnit.SECONDS)
                .build()
        }
    }
}
