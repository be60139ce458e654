/*
 * Implements AdData with fixed empty values: the nullable fields are null, the enum fields take
 * Mixed, NonAd and Unspecified, sourceId is "-1" and priority is 0. Only videoUrl and landingUrl
 * are vars, so a caller can fill those in after construction. The reporting and container
 * callbacks have empty bodies, so passing an instance through ad code causes no reporting or
 * listener work.
 */
package com.dratetia.support.ad.data

import com.dratetia.support.ad.view.AdPlaybackListener

class DefaultAdInfo : AdData {

    override val title: String? = null

    override val imageUrl: String? = null

    override val showType: ShowType = ShowType.Mixed

    override val adType: AdType = AdType.NonAd

    override val sourceId: String = "-1"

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

    /**
     * Declared var, unlike the other fields, so it stays null until a caller assigns it.
     */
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
     * Ignores every argument, including the non-null status, and returns without effect.
     */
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
