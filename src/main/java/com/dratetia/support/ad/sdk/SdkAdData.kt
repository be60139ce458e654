/*
 * Holds an SDK-backed ad's data, taken from the ad server's item and its SDK response, and reports
 * its tracking URLs on the shared worker pool. Where both exist, response fields win over item
 * fields. Subclasses show the SDK's ad and call click on a click and fallback when the SDK gave
 * nothing. bindContainer reports the show URLs and may keep a screenshot, at most once per
 * instance.
 */
package com.dratetia.support.ad.sdk

import android.view.View
import com.dratetia.support.ad.api.AdUrlReporter
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.AdType
import com.dratetia.support.ad.data.ImageDisplayType
import com.dratetia.support.ad.data.ShowType
import com.dratetia.support.ad.model.AdItem
import com.dratetia.support.ad.model.SdkResponse
import com.dratetia.support.ad.utils.AdExecutor
import com.dratetia.support.ad.utils.ScreenshotUploader
import com.dratetia.support.ad.view.AdPlaybackListener

/**
 * An ad of the ad server that an SDK fills (SdkAdLoader): the zone it was loaded for, the SDK's
 * placement (sdkExt) and the server's own picture, title and tracking URLs, which the house
 * fallback view shows and reports.
 */
abstract class SdkAdData(final override val sourceId: String, item: AdItem, response: SdkResponse) : AdData {

    /** The SDK's placement, as the ad server names it. */
    val sdkExt: String = response.sdkExt.orEmpty()

    /** "current_fail_view" once the SDK failed and the house view shows the ad. */
    var viewName: String? = null

    /** True once the SDK's own ad is shown (the SDK renders it, not the app). */
    var isSelfRendered = false

    override val title: String? = item.title
    /**
     * The response's picture comes first, then the item's two spellings in that order.
     */
    override val imageUrl: String? = response.imgURL ?: item.imgURL ?: item.imgUrl
    override val showType: ShowType = ShowType.Mixed
    override val adType: AdType = AdType.Ad
    override val link: String? = item.openURL ?: item.openUrl
    override val desc: String? = item.text
    override val width: Int? = item.imgWidth
    override val height: Int? = item.imgHeight
    override val imageDisplayType: ImageDisplayType = ImageDisplayType.SingleImage
    override val priority: Int = 0
    override val extraText: String? = null
    override val extraInfo: String? = null
    override val videoUrl: String? = null
    override val landingUrl: String? = link
    override val duration: Int? = null
    override val coverUrl: String? = null
    override val iconUrl: String? = null
    override val tag: String? = null
    override val buttonText: String? = null
    override val subtitle: String? = null
    override val remark: String? = null
    /**
     * The response's value wins whenever it is non-null, even when it isn't a number: response "x"
     * with item "50" gives 0, while response null with item "50" gives 50.
     */
    override val visiblePercent: Int = (response.reportShowPercent ?: item.reportShowPercent)?.toIntOrNull() ?: 0

    private val userAgent = response.userAgent ?: item.userAgent
    /**
     * The response's own show URL, when present, is reported before the supplier's.
     */
    private val showUrls = listOfNotNull(response.showURL) + response.supplierAdvert?.showUrls.orEmpty()
    private val clickUrls = response.supplierAdvert?.clickUrls.orEmpty()
    val screenShotQuality = response.sdkScreenShot
    /**
     * Set by the first bindContainer and never cleared, so unbinding and binding again reports
     * nothing more.
     */
    private var shown = false

    /** A click: the click URLs are reported. */
    override fun reportStatus(posId: Int?, location: Int?, presentCount: Int?, clicked: Boolean?, playing: Boolean?, url: String?, status: String) {
        // Only clicked matters here; each click reports all the click URLs again, with nothing to
        // stop repeats.
        if (clicked == true) report(clickUrls)
    }

    /** The ad is shown in the container: the show URLs are reported once, and the screen is kept when the ad server asks for it. */
    override fun bindContainer(container: AdPlaybackListener) {
        if (!shown) {
            shown = true
            report(showUrls)
            // Only a container that is a View can be captured; the quality is passed on as the ad
            // server sent it, null included.
            if (container is View) ScreenshotUploader.saveViewScreenshot(container, screenShotQuality)
        }
    }

    override fun unbindContainer(container: AdPlaybackListener) {
    }

    override fun refreshContainer(container: AdPlaybackListener) {
    }

    protected fun click() = reportStatus(null, null, null, true, null, link, "click")

    /** The SDK gave no ad: the house view shows this one. */
    protected fun fallback(container: AdPlaybackListener) {
        viewName = "current_fail_view"
        // When bindContainer already ran, this only changes viewName and reports nothing.
        bindContainer(container)
    }

    private fun report(urls: List<String>) {
        // One AdUrlReporter task per URL, all with the same user agent; an empty list queues
        // nothing.
        urls.forEach { AdExecutor.execute(AdUrlReporter(it, userAgent)) }
    }
}
