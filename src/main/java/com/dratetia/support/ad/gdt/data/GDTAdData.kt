/*
 * Exposes the SdkAdData fields that GDT code needs and maps exposure, click and fallback onto the
 * base.
 */
package com.dratetia.support.ad.gdt.data

import com.dratetia.support.ad.model.AdItem
import com.dratetia.support.ad.model.SdkResponse
import com.dratetia.support.ad.sdk.SdkAdData
import com.dratetia.support.ad.view.AdPlaybackListener

/**
 * A GDT ad: posId is its GDT position.
 */
class GDTAdData(sourceId: String, item: AdItem, response: SdkResponse) : SdkAdData(sourceId, item, response) {
    /**
     * The GDT ad id is the zone id.
     */
    val adId: String get() = sourceId
    /**
     * sdkExt is used whole as the GDT position, with no splitting.
     */
    val posId: String get() = sdkExt

    /** Shown (exposure). */
    fun recordExposure(container: AdPlaybackListener) = bindContainer(container)

    /** Clicked. */
    fun recordClick(container: AdPlaybackListener) = click()

    fun recordFallbackExposure(container: AdPlaybackListener) = fallback(container)
}
