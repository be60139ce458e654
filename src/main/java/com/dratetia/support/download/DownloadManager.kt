/*
 * A singleton that downloads each URL on a two-thread pool into download/ under the files dir of
 * the ad config's context. It records one DownloadInfo per URL in a concurrent map. Each body is
 * written to a .tmp file and renamed into place only after the copy succeeds. Listener callbacks
 * run on the pool thread.
 */
package com.dratetia.support.download

import com.dratetia.support.ad.AdConfigHolder
import com.dratetia.support.download.assist.TaskState
import com.dratetia.support.download.entity.DownloadInfo
import com.dratetia.support.download.listener.DownloadListener
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/**
 * Downloads files by URL into the app's files dir (download/), one task per URL, and keeps each
 * task's state until it is cancelled.
 */
class DownloadManager private constructor() {

    private val tasks = ConcurrentHashMap<String, DownloadInfo>()
    private val client by lazy { OkHttpClient() }
    private val executor = Executors.newFixedThreadPool(2)

    /**
     * Gives null for a null URL and UNKNOWN for a URL never downloaded or already cancelled.
     */
    fun getTaskState(url: String?): TaskState? = if (url == null) null else tasks[url]?.state ?: TaskState.UNKNOWN

    fun download(url: String?, listener: DownloadListener?) {
        if (url.isNullOrBlank()) return
        val dir = File(AdConfigHolder.instance.context.filesDir, "download").apply { mkdirs() }
        val name = url.substringAfterLast('/').substringBefore('?').ifEmpty { "file" }
        // The URL's hash, read as unsigned, prefixes the last path segment so that equal file
        // names from different URLs do not collide. Example: .../a/pic.png?x=1 yields pic.png, and
        // a URL ending in / yields "file".
        val info = DownloadInfo(url, File(dir, "${url.hashCode().toUInt()}_$name"))
        // A repeat download of the same URL replaces the entry, so getTaskState and cancelDownload
        // then act on the new task.
        tasks[url] = info
        executor.execute {
            try {
                val tmp = File(info.file.path + ".tmp")
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (!response.isSuccessful) throw java.io.IOException("HTTP ${response.code()}")
                    response.body()!!.byteStream().use { input -> tmp.outputStream().use { input.copyTo(it) } }
                }
                // A cancel during the copy is noticed only here; the temp file is deleted and no
                // listener is called, and a failed rename ends the same way.
                if (info.state == TaskState.CANCELED || !tmp.renameTo(info.file)) {
                    tmp.delete()
                    return@execute
                }
                info.state = TaskState.FINISHED
                listener?.onDownloadingCompleted(info, info.file)
            } catch (e: Exception) {
                info.state = TaskState.FAILED
                listener?.onDownloadingFailed(info, e)
            }
        }
    }

    /** Stops delivering the task and forgets it, so a later download starts afresh. */
    fun cancelDownload(url: String) {
        tasks.remove(url)?.state = TaskState.CANCELED
    }

    companion object {
        private val instance = DownloadManager()

        @JvmStatic
        fun get(): DownloadManager = instance
    }
}
