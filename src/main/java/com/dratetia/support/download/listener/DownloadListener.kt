/*
 * Reports how a download ends, either completed with its file or failed with the error;
 * DownloadAdapter's empty bodies let a listener override only one of them.
 */
package com.dratetia.support.download.listener

import com.dratetia.support.download.entity.DownloadInfo
import java.io.File

/** The end of a download, on the download thread. */
interface DownloadListener {
    fun onDownloadingCompleted(info: DownloadInfo, file: File)
    fun onDownloadingFailed(info: DownloadInfo, error: Exception)
}

/** A DownloadListener that overrides only what it needs. */
open class DownloadAdapter : DownloadListener {
    override fun onDownloadingCompleted(info: DownloadInfo, file: File) {}
    override fun onDownloadingFailed(info: DownloadInfo, error: Exception) {}
}
