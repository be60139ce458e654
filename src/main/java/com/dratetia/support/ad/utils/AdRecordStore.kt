/*
 * Writes one debug line for each SDK ad request, fill outcome and render outcome, naming the ad's
 * sourceId; nothing is stored.
 */
package com.dratetia.support.ad.utils

import com.dratetia.support.ad.data.AdData

/** Records the SDK ads' requests and outcomes in the debug log. */
object AdRecordStore {
    @JvmStatic
    fun record(data: AdData) = AdLogger.d("request ${data.sourceId}")

    @JvmStatic
    fun record(data: AdData, filled: Boolean) = AdLogger.d("filled ${data.sourceId}: $filled")

    @JvmStatic
    fun markRendered(data: AdData, ok: Boolean) = AdLogger.d("rendered ${data.sourceId}: $ok")
}
