/*
 * Exposes the SdkAdData fields that KS code needs and maps exposure and click onto the base.
 */
package com.dratetia.support.ad.ks.data

import com.dratetia.support.ad.model.AdItem
import com.dratetia.support.ad.model.SdkResponse
import com.dratetia.support.ad.sdk.SdkAdData
import com.dratetia.support.ad.view.AdPlaybackListener

/**
 * A KS ad: posId() is its KS position (0 when the server's one is not a number).
 */
class KsAdData(sourceId: String, item: AdItem, response: SdkResponse) : SdkAdData(sourceId, item, response) {
    fun adName(): String = sourceId

    /**
     * Example: "945" gives 945; "" or "a1" gives 0.
     */
    fun posId(): Long = sdkExt.toLongOrNull() ?: 0L

    fun recordExposure(container: AdPlaybackListener) = bindContainer(container)

    fun recordClick(container: AdPlaybackListener) = click()
}
