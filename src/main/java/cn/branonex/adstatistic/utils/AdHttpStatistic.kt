/*
 * Wraps one HttpURLConnection in a single-use builder. Set timeouts and headers first, then call
 * send with the body, then read the reply with body and header. The connection object is made in
 * the constructor, but no traffic happens until send or body.
 */
package cn.branonex.adstatistic.utils

import java.net.HttpURLConnection
import java.net.URL

/**
 * One HTTP request to the statistics server: set it up, send the body, then read the reply.
 */
class AdHttpStatistic private constructor(url: String, method: String) {

    private val connection = URL(url).openConnection() as HttpURLConnection

    init {
        connection.requestMethod = method
    }

    fun contentType(value: String) = header("Content-Type", value)

    fun connectTimeout(ms: Int) = apply { connection.connectTimeout = ms }

    fun readTimeout(ms: Int) = apply { connection.readTimeout = ms }

    fun header(name: String, value: String) = apply { connection.setRequestProperty(name, value) }

    fun send(body: ByteArray) = apply {
        connection.doOutput = true
        // Opening the output stream starts the request, so headers and timeouts can no longer be
        // set after this.
        connection.outputStream.use { it.write(body) }
    }

    /**
     * Completes the request and returns the reply's text (the error text for an error status).
     */
    fun body(): String? {
        // Reading responseCode completes the request even without send; a status of 400 or more
        // reads the error stream, which can be null and then gives null.
        val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
        return stream?.use { String(it.readBytes(), Charsets.UTF_8) }
    }

    fun header(name: String): String? = connection.getHeaderField(name)

    companion object {
        @JvmStatic
        fun post(url: String) = AdHttpStatistic(url, "POST")
    }
}
