package com.dratetia.support.compat.file

import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File

/** A file's URI for other apps: from API 24 through the photo master's FileProvider (its PhotoMaster files), else file://. */
class FileUriCompat {
    companion object {
        fun getUriForFile(context: Context, file: File): Uri =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(context, context.packageName + ".photomaster.fileprovider", file)
            } else {
                Uri.fromFile(file)
            }
    }
}
