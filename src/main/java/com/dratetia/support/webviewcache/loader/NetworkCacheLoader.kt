/*
 * Serves web resources by request key from a disk cache in the app cache directory, falling back
 * to a network GET. A fetched 200 or 304 response is first written to disk and then read back, so
 * the returned stream reads the cache file, and a write that fails gives null.
 */
package com.dratetia.support.webviewcache.loader

import android.content.Context
import com.dratetia.support.webviewcache.WebCacheUtils
import com.dratetia.support.webviewcache.WebResource
import com.dratetia.support.webviewcache.WebResourceRequestModel
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.net.HttpURLConnection

/**
 * 网络资源拦截加载器
 */
class NetworkCacheLoader(context: Context) :ResourceLoader {

    private val version = 1
    /**
     * 150 MiB, that is 157286400 bytes, the size bound handed to DiskLruCache.
     */
    private val cacheSize = 150 * 1024 * 1024L
    private val diskCache = DiskLruCacheStore(File(context.cacheDir, "clwebviewcache"), version, cacheSize)

    override fun load(request: WebResourceRequestModel): WebResource? {
        // A cache hit skips the network entirely; the stored entry's age is never checked.
        var response = diskCache.get(request.key)
        if (response == null) {
            response = fetchFromNetwork(request)
        }
        return response
    }

    override fun clear() {
        // After this, later loads find no open cache: each goes to the network and storeResponse
        // then returns null.
        diskCache.close()
    }


    private fun fetchFromNetwork(request: WebResourceRequestModel): WebResource? {
        val client: OkHttpClient = HttpClientHolder.getClient()
        val requestBuilder = Request.Builder()
        var uaFound = false
        val requestHeaders = request.headers
        if (requestHeaders.isNotEmpty()) {
            for ((key,value) in requestHeaders) {
                if ("User-Agent" == key) {
                    uaFound = true
                }
                // OkHttp matches header names without case, so of keys Accept and accept the later
                // one wins; the User-Agent check above is case-sensitive.
                requestBuilder.removeHeader(key)
                requestBuilder.addHeader(key, value)
            }
        }

        if (!uaFound) {
            requestBuilder.addHeader("User-Agent", request.userAgent)
        }

        requestBuilder.url(request.url)
        requestBuilder.get()

        val httpRequest = requestBuilder.build()
        try {
            val response = client.newCall(httpRequest).execute()
            // Only 200 and 304 responses are stored. Every other status, and any exception, gives
            // null, and the other responses are closed.
            if (response.code() == 200 || response.code() == 304) {
                return storeResponse(key = request.key, response = response)
            }
            response.close()
        } catch (ignored: Throwable) {
        }
        return null
    }

    /**
     * 将网络请求返回的数据流存到文件中
     */
    private fun storeResponse(key:String,response: Response): WebResource? {
        val statusCode = response.code()
        val reasonPhrase = response.message()
        // A 304 is marked not modified, yet its body is still stored under the key like a 200's.
        val isModified = statusCode != HttpURLConnection.HTTP_NOT_MODIFIED
        val responseBody = response.body()
        if (responseBody != null) {
            val contentType: MediaType? = responseBody.contentType()
            val subtype = contentType?.subtype()
            val mimeType: String?
            mimeType = if (subtype.isNullOrEmpty()) {
                contentType?.type()
            } else {
                "${contentType?.type()}/${contentType?.subtype()}"
            }
            val charset = contentType?.charset()
            val encoding = charset?.toString()
            val headers = response.headers()
            val headerMap = WebCacheUtils.headersToMap(headers)
            diskCache.put(key, statusCode, reasonPhrase, mimeType, encoding, headerMap, responseBody.source());
            // put has already drained the body source, so the network body is closed before the
            // entry is read back.
            WebCacheUtils.closeQuietly(responseBody)

            val bufferedInputStream = diskCache.getBody(key) ?: return null;
            return WebResource(statusCode, reasonPhrase, mimeType, encoding, bufferedInputStream, headerMap, isModified)
        }
        return null
    }
}
