/*
 * Gives the external cache directory, or the internal one when external storage is unavailable.
 */
package com.dratetia.support.ad.utils

import android.app.Application
import java.io.File

object CacheDirUtils {
    @JvmStatic
    fun getCacheDir(application: Application): File = application.externalCacheDir ?: application.cacheDir
}
