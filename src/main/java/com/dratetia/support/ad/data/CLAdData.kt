/*
 * Holds one own-server ad and maps its fields onto AdData, with the impression, click and other
 * track URLs kept as lists. Impression URLs are sent on the first bindContainer only, and click
 * URLs on every reportStatus with clicked true. Each URL becomes its own AdUrlReporter task on
 * AdExecutor, carrying the ad's user agent. Unbind and refresh do nothing.
 */
package com.dratetia.support.ad.data

import com.dratetia.support.ad.api.AdUrlReporter
import com.dratetia.support.ad.utils.AdExecutor
import com.dratetia.support.ad.view.AdPlaybackListener

/**
 * An own ad of the ad server (AdInfoParser). Shown in a container it reports its impression
 * URLs once; a click reports the click URLs.
 */
class CLAdData(
    val adId: String,
    val sdkTag: String?,
    override val title: String?,
    val description: String?,
    val thumbPath: String?,
    val imagePath: String?,
    override val width: Int?,
    override val height: Int?,
    val images: List<String>?,
    val imageDisplay: ImageDisplayType,
    val imageShowPercent: Int,
    val impressionTrackUrls: List<String>,
    val clickTrackUrls: List<String>,
    val playTrackUrls: List<String>,
    val adTagOpen: String?,
    val adTagClose: String?,
    val userAgent: String?,
    override val adType: AdType,
    override val showType: ShowType,
    val sourceMark: String?,
    val logoUrl: String?,
    val clickUrl: String?,
    val resourcePath: String?,
    val webData: String?,
    override var videoUrl: String?,
    val closeWaitTime: Int?,
    val actionDesc: String?,
    val gdtAvatar: String?,
    val gdtNickname: String?,
    val gdtIconUrl: String?,
    val gdtDplinkUrls: List<String>?,
    val gdtDplinkTryUrls: List<String>?,
    val openType: OpenType,
    val fepDeepLink: String?,
    val extraTitle: String?,
    val extraLogo: String?,
    val dspId: Int?,
    val downloadStartUrls: List<String>,
    val downloadEndUrls: List<String>,
    val appInstalledUrls: List<String>,
    val apkPackageName: String?
) : AdData {

    /** Set by the views that show the ad in a fallback view of their own. */
    var viewName: String? = null

    /**
     * Per instance: after the first container bind, later binds from any container send nothing.
     */
    private var shown = false

    /**
     * thumbPath wins; otherwise the first of images, and null when images is null or empty.
     */
    override val imageUrl: String? get() = thumbPath ?: images?.firstOrNull()
    override val sourceId: String get() = adId
    override val link: String? get() = clickUrl
    override val desc: String? get() = description
    override val imageDisplayType: ImageDisplayType get() = imageDisplay
    override val priority: Int = 0
    override val extraText: String? get() = extraTitle
    override val extraInfo: String? get() = webData
    /**
     * Copied from clickUrl when built; reassigning it later does not change link.
     */
    override var landingUrl: String? = clickUrl
    override val duration: Int? get() = closeWaitTime
    override val coverUrl: String? get() = thumbPath
    override val iconUrl: String? get() = gdtIconUrl ?: logoUrl
    override val tag: String? get() = sdkTag
    override val buttonText: String? get() = actionDesc
    override val subtitle: String? get() = description
    override val remark: String? = null
    override val visiblePercent: Int get() = imageShowPercent
    override val source: String? get() = sourceMark

    override fun reportStatus(posId: Int?, location: Int?, presentCount: Int?, clicked: Boolean?, playing: Boolean?, url: String?, status: String) {
        // False, null and every other argument are ignored; repeated calls with clicked true
        // report the click URLs again.
        if (clicked == true) report(clickTrackUrls)
    }

    override fun bindContainer(container: AdPlaybackListener) {
        if (!shown) {
            shown = true
            report(impressionTrackUrls)
        }
    }

    override fun unbindContainer(container: AdPlaybackListener) {
    }

    override fun refreshContainer(container: AdPlaybackListener) {
    }

    private fun report(urls: List<String>) {
        // An empty list sends nothing; otherwise one task per URL.
        urls.forEach { AdExecutor.execute(AdUrlReporter(it, userAgent)) }
    }
}
