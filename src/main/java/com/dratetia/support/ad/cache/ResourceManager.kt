/*
 * Manages ad resources preloaded to local files, with ResourceStore as the index. preload starts
 * downloads for entries whose md5 differs from the stored record, and save checks each finished
 * file's md5 before indexing it. loadPreloadedKeys later checks the indexed files for given zone
 * ids, drops missing, altered or expired ones, and returns the keys still usable. Play counts per
 * md5 pass straight through to the store.
 */
package com.dratetia.support.ad.cache

import com.dratetia.support.ad.AdConfigHolder.AdSdkHolder
import com.dratetia.support.ad.data.FileType
import com.dratetia.support.ad.data.PreLoadData
import com.dratetia.support.ad.model.PreLoadInfo
import com.dratetia.support.ad.utils.ZoneUtils
import com.dratetia.support.clutils.utils.Md5Utils
import com.dratetia.support.clutils.utils.NetworkUtils
import com.dratetia.support.download.DownloadManager
import com.dratetia.support.download.listener.DownloadAdapter
import com.dratetia.support.download.assist.TaskState
import com.dratetia.support.download.entity.DownloadInfo
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException

internal object ResourceManager {

    private val store = ResourceStore()

    fun preload(resource: List<PreLoadInfo>) {
        resource.forEach { item ->
            if (needsDownload(item)) {
                // A null lazy counts as 1; such entries are skipped while offline, and others are
                // requested regardless of the network.
                if (item.lazy ?: 1 == 1 && !NetworkUtils.isNetworkAvailable(AdSdkHolder.get().context)) {
                    return@forEach
                }
                val taskState = DownloadManager.get().getTaskState(item.resourceURL)
                if (taskState != null) {
                    // Only unknown, failed or cancelled tasks are started again; other states
                    // start nothing, and neither does a null state.
                    when (taskState) {

                        TaskState.UNKNOWN,
                        TaskState.FAILED,
                        TaskState.CANCELED -> {
                            DownloadManager.get().download(item.resourceURL, object : DownloadAdapter() {
                                override fun onDownloadingCompleted(info: DownloadInfo, file: File) {
                                    save(item, file)
                                }
                            })
                        }
                        else -> {

                        }
                    }
                }
            }
        }
    }

    fun findByKey(key: String?): PreLoadData? {
        return if (key.isNullOrBlank()) {
            null
        } else {
            store.find(key)
        }
    }

    fun save(info: PreLoadInfo, file: File) {
        if (file.exists()) {
            if (file.exists()) {
                // The file is indexed only if its md5 equals the expected one, otherwise nothing
                // is saved. A null expiredTime is stored as 0, which means no expiry, and fileType
                // 1 to 3 maps to its type while anything else becomes Type0.
                if (Md5Utils.md5(FileInputStream(file)) == info.md5) {
                    store.save(
                            PreLoadData(info.key!!, info.resourceURL!!, info.md5!!, info.expiredTime
                            ?: 0, when (info.fileType) {
                        1 -> FileType.Type1
                        2 -> FileType.Type2
                        3 -> FileType.Type3
                        else -> FileType.Type0
                    }, ZoneUtils.join(info.zoneIds), file.absolutePath))
                }
            }
        }
    }


    @Throws(FileNotFoundException::class)
    fun loadPreloadedKeys(vararg ids: String): String {
        val list = store.query(*ids)
        if (list.isEmpty()) {
            return ""
        }
        val invalidRecords = mutableListOf<PreLoadData>()
        val stringBuilder = StringBuilder()
        for (item in list) {
            val file = File(item.path)
            if (file.exists() && file.isFile &&
                    Md5Utils.md5(FileInputStream(file)) == item.md5) {
                // expiredTime is in seconds and 0 means it never expires, e.g. 100 stays valid
                // until the clock passes 100000 ms.
                if (item.expiredTime == 0L || System.currentTimeMillis() < item.expiredTime * 1000) {
                    stringBuilder.append(item.key).append(",")
                    continue
                }
            }
            file.delete()
            invalidRecords.add(item)
        }

        // Bad entries leave the index and their downloads are cancelled, so a later preload finds
        // no record and fetches them again.
        if (invalidRecords.isNotEmpty()) {
            store.delete(invalidRecords)
            for (item in invalidRecords) {
                DownloadManager.get().cancelDownload(item.resourceUrl)
            }
        }

        return if (stringBuilder.isNotEmpty()) {
            // Drops the trailing comma, e.g. "a,b," becomes "a,b".
            stringBuilder.substring(0, stringBuilder.length - 1)
        } else {
            ""
        }
    }

    fun getPlayTimes(md5: String): Int {
        return store.getPlayTimes(md5)
    }

    fun recordPlayTimes(md5: String, times: Int) {
        return store.recordPlayTimes(md5, times)
    }


    /**
     * Entries missing a key, md5 or URL are never downloaded; otherwise a download is needed when
     * the key has no record or the stored md5 differs from the new one.
     */
    private fun needsDownload(info: PreLoadInfo): Boolean {
        if (info.key == null || info.md5 == null || info.resourceURL == null) {
            return false
        }
        val data = findByKey(info.key)
        return data?.md5 != info.md5
    }

}
