/*
 * Receives the outcome of a load. AdLoadTask posts these calls to the main handler, while cache
 * lookups in AdLoadManager call them on the caller's thread.
 */
package com.dratetia.support.ad.load

import androidx.annotation.MainThread
import com.dratetia.support.ad.data.AdData

interface LoadObserver {
    @MainThread
    fun onLoadSuccessful(ad: List<AdData>)

    @MainThread
    fun onLoadFailed(ids: Array<String>, message: String?, throwable: Throwable?)

    @MainThread
    fun onLoadEmpty()
}
