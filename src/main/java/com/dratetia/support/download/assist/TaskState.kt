package com.dratetia.support.download.assist

/** The state of a download task, by URL. */
enum class TaskState { UNKNOWN, DOWNLOADING, FINISHED, FAILED, CANCELED }
