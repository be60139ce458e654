/*
 * Maps exposure, click and fallback recording onto the SdkAdData base for a feed-SDK ad.
 */
package com.dratetia.support.ad.baidu

import com.dratetia.support.ad.model.AdItem
import com.dratetia.support.ad.model.SdkResponse
import com.dratetia.support.ad.sdk.SdkAdData
import com.dratetia.support.ad.view.AdPlaybackListener

/**
 * A feed-SDK ad: the server's sdkExt is "appId,placeId".
 */
class BaiduAdData(sourceId: String, item: AdItem, response: SdkResponse) : SdkAdData(sourceId, item, response) {
    /**
     * Example: sdkExt "123,456" gives appId "123" and placeId "456"; without a comma appId is the
     * whole string and placeId is empty.
     */
    val appId: String get() = sdkExt.substringBefore(",")
    val placeId: String get() = sdkExt.substringAfter(",", "")

    fun recordExposure(container: AdPlaybackListener) = bindContainer(container)

    /**
     * The container is not used; only the base click is recorded.
     */
    fun recordClick(container: AdPlaybackListener) = click()

    fun recordFallbackExposure(container: AdPlaybackListener) = fallback(container)
}
