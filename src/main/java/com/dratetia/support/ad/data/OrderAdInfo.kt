/*
 * Wraps an optional list of AdData in an AdData of its own, with the same fixed values as
 * DefaultAdInfo: null content fields, Mixed, NonAd, Unspecified and priority 0. Unlike that class,
 * sourceId is a var starting at "-1", and selectedAd holds one AdData chosen outside this class.
 * The status and container callbacks have empty bodies.
 */
package com.dratetia.support.ad.data

import com.dratetia.support.ad.view.AdPlaybackListener

/**
 * orderListData may be null or empty; nothing here checks it.
 */
class OrderAdInfo(val orderListData: List<AdData>?) : AdData {

    override val title: String? = null

    override val imageUrl: String? = null

    override val showType: ShowType = ShowType.Mixed

    override val adType: AdType = AdType.NonAd

    /**
     * Mutable, so callers can replace the "-1" default after construction.
     */
    override var sourceId: String = "-1"

    override val link: String? = null

    override val desc: String? = null

    override val width: Int? = null

    override val height: Int? = null

    override val imageDisplayType: ImageDisplayType = ImageDisplayType.Unspecified

    override val priority: Int = 0

    private val imageUrls: List<String> = ArrayList()

    private val showUrls: List<String> = ArrayList()

    private val clickUrls: List<String> = ArrayList()

    override val extraText: String? = null

    override val extraInfo: String? = null

    override var videoUrl: String? = null

    override var landingUrl: String? = null

    override val duration: Int? = null

    override val coverUrl: String? = null

    override val iconUrl: String? = null

    override val tag: String? = null

    override val buttonText: String? = null

    override val subtitle: String? = null

    override val remark: String? = null

    /**
     * Starts null; no member here assigns it or takes it from orderListData, so it stays null
     * until set from outside.
     */
    var selectedAd:AdData? = null

    override fun reportStatus(
        posId: Int?,
        location: Int?,
        presentCount: Int?,
        clicked: Boolean?,
        playing: Boolean?,
        url: String?,
        status: String
    ) {
    }

    override fun bindContainer(container: AdPlaybackListener) {
    }

    override fun unbindContainer(container: AdPlaybackListener) {
    }

    override fun refreshContainer(container: AdPlaybackListener) {
    }
}
