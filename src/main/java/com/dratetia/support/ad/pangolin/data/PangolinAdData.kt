/*
 * Exposes the SdkAdData fields that Pangolin code needs and maps exposure, click and fallback onto
 * the base.
 */
package com.dratetia.support.ad.pangolin.data

import com.dratetia.support.ad.model.AdItem
import com.dratetia.support.ad.model.SdkResponse
import com.dratetia.support.ad.sdk.SdkAdData
import com.dratetia.support.ad.view.AdPlaybackListener

/**
 * A Pangolin ad: codeId is its Pangolin code; loaded videos are keyed by slotKey (the zone id).
 */
class PangolinAdData(sourceId: String, item: AdItem, response: SdkResponse) : SdkAdData(sourceId, item, response) {
    val adId: String get() = sourceId
    /**
     * adId and slotKey both return the zone id, so two ads of one zone share a loaded-video key.
     */
    val slotKey: String get() = sourceId
    val codeId: String get() = sdkExt
    /**
     * Always null here.
     */
    val mediaExtra: String? = null

    /** The key of the express ad that PangolinAdLoader.loadExpressFeed answers with. */
    fun getAdKey(): String = codeId

    fun recordExposure(container: AdPlaybackListener) = bindContainer(container)

    fun recordClick(container: AdPlaybackListener) = click()

    fun recordFallbackExposure(container: AdPlaybackListener) = fallback(container)
}
