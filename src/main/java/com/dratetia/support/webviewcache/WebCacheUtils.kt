/*
 * Stateless helpers that turn URLs and OkHttp headers into the values a web cache works with: a
 * file extension, a hashed file name, a MIME type, a resource-type check and a flat header map.
 * getMimeType builds on getFileExtension, and the other functions stand alone. The only shared
 * state is the fixed extension list, which is read only by isResourceExtension.
 */
package com.dratetia.support.webviewcache

import com.dratetia.support.clutils.utils.CryptoUtils
import okhttp3.Headers
import java.io.Closeable
import java.util.Locale

object WebCacheUtils {

    /** 资源格式的文件后缀名 */
    private val resourceExtensions = arrayOf(
            "js", "css", "png", "jpg", "gif", "jpeg", "svg", "bmp", "webp", "ttf", "otf", "woff", "eot")

    /**
     * Each header name maps to its values joined with commas in the order OkHttp returns them, so
     * a name sent twice as "a" and "b" becomes "a,b".
     */
    fun headersToMap(headers: Headers): Map<String, String> {
        val resultHeaders = HashMap<String, String>()
        for (name in headers.names()) {
            val builder = StringBuilder()
            var index = 0
            for (value in headers.values(name)) {
                // The post-increment puts a comma before every value except the first.
                if (index++ > 0) {
                    builder.append(",")
                }
                builder.append(value)
            }
            resultHeaders[name] = builder.toString()
        }
        return resultHeaders
    }

    /**
     * 获取文件后缀名
     */
    fun getFileExtension(url: String?): String {
        var path = url ?: ""
        if (path.isNotEmpty()) {
            var pos: Int
            // The fragment is cut first and then the query, and only a marker after position 0
            // cuts anything, so "#x" is left as it is.
            pos = path.indexOf('#')
            if (pos > 0) {
                path = path.substring(0, pos)
            }
            pos = path.indexOf('?')
            if (pos > 0) {
                path = path.substring(0, pos)
            }
            // The last '/' and then the last '.' are used. For example, "img/a.png?v=2"
            // gives "png", and text with no dot gives "".
            pos = path.lastIndexOf('/')
            if (pos >= 0) {
                path = path.substring(pos + 1)
            }
            if (path.isNotEmpty()) {
                pos = path.lastIndexOf('.')
                // The extension keeps its case, so "A.PNG" gives "PNG".
                if (pos >= 0) {
                    return path.substring(pos + 1)
                }
            }
        }
        return ""
    }

    /**
     * 将URL映射为文件名
     */
    fun hashUrl(url: String): String {
        // The URL's hash is used as the cache file name.
        return CryptoUtils.HASH.md5(url)
    }

    /**
     * 获取mine type
     */
    fun getMimeType(url: String): String {
        val extension = getFileExtension(url)
        // Matching is case-sensitive. The four font types all map to application/octet-stream, and
        // an unknown or empty extension returns "".
        when (extension) {
            "png" -> return "image/png"
            "svg" -> return "image/svg+xml"
            "jpeg" -> return "image/jpeg"
            "jpg" -> return "image/jpeg"
            "webp" -> return "image/webp"
            "bmp" -> return "image/bmp"
            "gif" -> return "image/gif"
            "css" -> return "text/css"
            "js" -> return "application/javascript"
            "eot" -> return "application/octet-stream"
            "woff" -> return "application/octet-stream"
            "ttf" -> return "application/octet-stream"
            "otf" -> return "application/octet-stream"
            else -> ""
        }
        return ""
    }

    /**
     * 是否为 image / css / js 等资源文件
     */
    fun isResourceExtension(extension: String): Boolean {
        var isResourceRes = false
        if (extension.isNotEmpty()) {
            // Unlike getMimeType, this lowercases the extension first, so "PNG" counts as a
            // resource.
            val e = extension.lowercase(Locale.getDefault())
            isResourceRes = resourceExtensions.contains(e)
        }
        return isResourceRes
    }

    /**
     * 关闭流
     */
    fun closeQuietly(closeable: Closeable?) {
        // A null argument does nothing, and any Throwable from close is swallowed.
        try {
            closeable?.close()
        } catch (ignored: Throwable) {
        }
    }

}
