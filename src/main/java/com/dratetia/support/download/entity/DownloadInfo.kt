/*
 * Pairs a URL with its target file; state is volatile so a change made on the download thread is
 * seen by other threads.
 */
package com.dratetia.support.download.entity

import com.dratetia.support.download.assist.TaskState
import java.io.File

/** One download: its URL, its file and its state. */
class DownloadInfo(val url: String, val file: File) {
    @Volatile
    var state: TaskState = TaskState.DOWNLOADING
}
