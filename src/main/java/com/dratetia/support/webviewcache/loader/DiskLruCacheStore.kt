/*
 * Keeps HTTP responses in an OkHttp DiskLruCache, each key holding two files: a text metadata file
 * and the raw body. put writes the metadata, streams the body in, and commits. get parses the
 * metadata back into a WebResource whose stream reads the body file, while getBody skips the
 * metadata. If creating the cache in init fails, or after close, every method finds no open cache
 * and returns null or does nothing.
 */
package com.dratetia.support.webviewcache.loader

import com.dratetia.support.webviewcache.WebCacheUtils
import com.dratetia.support.webviewcache.WebResource
import okhttp3.Headers
import okhttp3.internal.cache.DiskLruCache
import okhttp3.internal.io.FileSystem
import okio.BufferedSink
import okio.BufferedSource
import okio.Okio
import java.io.BufferedInputStream
import java.io.File

class DiskLruCacheStore(private val dir: File, private val version: Int, private val cacheSize: Long) {

    /**
     * Value indices inside each cache entry; entryCount is the number of files per entry passed to
     * create and must stay at 2 while both indices are used.
     */
    private val metadataIndex = 0
    private val bodyIndex = 1
    private val entryCount = 2

    private var diskLruCache: DiskLruCache? = null

    /**
     * 打开缓存文件
     */
    init {
        try {
            diskLruCache = DiskLruCache.create(FileSystem.SYSTEM, dir, version, entryCount, cacheSize)
        } catch (t: Throwable) {
        }
    }

    fun get(key: String): WebResource? {
        var source: BufferedSource? = null
        try {
            val cache = diskLruCache
            if (cache != null && !cache.isClosed) {
                val snapshot = cache.get(key)
                if (snapshot != null) {
                    source = Okio.buffer(snapshot.getSource(metadataIndex))
                    // Lines are read in the order put writes them; readUtf8LineStrict throws on a
                    // missing line, which is caught and gives null.
                    val statusCodeStr = source.readUtf8LineStrict()
                    val reasonPhrase = source.readUtf8LineStrict()
                    // put writes a null mime type as an empty line, so empty maps back to null; an
                    // empty reason phrase or encoding stays an empty string.
                    val mimeType = source.readUtf8LineStrict().ifEmpty { null }
                    val encoding = source.readUtf8LineStrict()
                    // Example: a count of 3 leaves the cursor before the newline after it, so the
                    // loop runs 4 times: one empty remainder, then three name: value lines parsed
                    // by Headers.Builder.
                    val headerSize = source.readDecimalLong()
                    val headerBuilder = Headers.Builder()
                    // The first pass reads the rest of the count's line.
                    for (i in 0..headerSize) {
                        val header = source.readUtf8LineStrict()
                        if (header.isNotEmpty()) {
                            headerBuilder.add(header)
                        }
                    }
                    val headers = headerBuilder.build()
                    val headerMap = WebCacheUtils.headersToMap(headers)

                    val bodySource = snapshot.getSource(bodyIndex) ?: return null
                    // A non-numeric status line throws here and ends in the null returned after
                    // the catch.
                    val statusCode = Integer.parseInt(statusCodeStr)
                    val bufferedInputStream = BufferedInputStream(Okio.buffer(bodySource).inputStream())
                    // The last argument is false here, whereas the network path passes whether the
                    // status was not 304.
                    return WebResource(statusCode, reasonPhrase, mimeType, encoding, bufferedInputStream, headerMap, false)
                }
            }
            return null
        } catch (ignored: Throwable) {
        } finally {
            // The metadata file is read to its end here; the body stays open for the caller.
            WebCacheUtils.closeQuietly(source)
        }
        return null
    }

    fun getBody(key: String): BufferedInputStream? {
        try {
            val cache = diskLruCache
            if (cache != null && !cache.isClosed) {
                val snapshot = cache.get(key)
                if (snapshot != null) {
                    // Only the body is wanted, so the metadata source is opened and closed unread.
                    WebCacheUtils.closeQuietly(snapshot.getSource(metadataIndex))
                    val bodySource = snapshot.getSource(bodyIndex)
                    if (bodySource != null) {
                        return BufferedInputStream(Okio.buffer(bodySource).inputStream());
                    }
                }
            }
            return null;
        } catch (ignored: Throwable) {
        }
        return null
    }

    /**
     * Any failure while writing closes the open sink, aborts the edit and removes the key, so a half-written
     * entry is never left behind and the key can be written again.
     */
    fun put(key: String, statusCode: Int, reasonPhrase: String?, mimeType: String?, encoding: String?, responseHeaders: Map<String, String>, httpBodySource: BufferedSource) {
        val cache = diskLruCache
        if (cache != null && !cache.isClosed) {
            var hasException = false
            var editor: DiskLruCache.Editor? = null
            var openSink: BufferedSink? = null
            try {
                // No editor while another edit of the key is under way (that edit writes the entry), or while
                // the cache cannot trim or rebuild its journal.
                editor = cache.edit(key) ?: return
                // Metadata format, one item per line: status code, reason phrase, mime type,
                // encoding (null written as empty), header count, then each header as name: value;
                // get reads it back in the same order.
                val metadataSink: BufferedSink = Okio.buffer(editor.newSink(metadataIndex))
                openSink = metadataSink
                metadataSink.writeUtf8(statusCode.toString())
                        .writeByte('\n'.toInt())
                metadataSink.writeUtf8(reasonPhrase ?: "")
                        .writeByte('\n'.toInt())
                metadataSink.writeUtf8(mimeType ?: "")
                        .writeByte('\n'.toInt())
                metadataSink.writeUtf8(encoding ?: "")
                        .writeByte('\n'.toInt())
                metadataSink.writeDecimalLong(responseHeaders.size.toLong())
                        .writeByte('\n'.toInt())
                for ((name,value) in responseHeaders) {
                    metadataSink.writeUtf8(name)
                            .writeUtf8(": ")
                            .writeUtf8(value)
                            .writeByte('\n'.toInt())
                }
                metadataSink.flush()
                // The metadata sink is closed before the body sink is opened, so at most one sink
                // is open at a time, and openSink tracks it for the failure path.
                metadataSink.close()
                val outSink: BufferedSink = Okio.buffer(editor.newSink(bodyIndex))
                openSink = outSink
                // writeAll drains httpBodySource to its end, so the caller cannot read that body
                // again and must read it back from the cache.
                outSink.writeAll(httpBodySource)
                outSink.flush()
                outSink.close()
                editor.commit()
            } catch (ignored: Throwable) {
                hasException = true
            }
            if (hasException) {
                WebCacheUtils.closeQuietly(openSink)
                try {
                    editor?.abort()
                } catch (ignored: Throwable) {
                }
                try {
                    cache.remove(key)
                } catch (ignored: Throwable) {
                }
            }
        }
    }

    /**
     * 关闭文件
     */
    fun close() {
        val cache = diskLruCache
        // The isClosed check keeps a second close from reaching the cache.
        if (cache != null && !cache.isClosed) {
            try {
                cache.close()
            } catch (ignored: Throwable) {
            }
        }
    }
}
