/*
 * Describes one ad for the views: required properties every kind supplies, derived ones with
 * defaults, and the container calls through which an ad records its showing. The defaults map the
 * picture and image sizes onto width and height, and content onto desc.
 */
package com.dratetia.support.ad.data

import com.dratetia.support.ad.view.AdPlaybackListener

/**
 * One ad as the views show it: own ads (CLAdData), SDK ads and the placeholders.
 */
interface AdData {
    val title: String?
    val imageUrl: String?
    val showType: ShowType
    val adType: AdType
    /** The zone id the ad was loaded for. */
    val sourceId: String
    val link: String?
    val desc: String?
    val width: Int?
    val height: Int?
    val imageDisplayType: ImageDisplayType
    val priority: Int
    val extraText: String?
    val extraInfo: String?
    val videoUrl: String?
    val landingUrl: String?
    val duration: Int?
    val coverUrl: String?
    val iconUrl: String?
    val tag: String?
    val buttonText: String?
    val subtitle: String?
    val remark: String?

    /** Views merge ads with the same id. */
    val id: Int get() = sourceId.hashCode()
    val displayType: ImageDisplayType get() = imageDisplayType
    /** The percentage of the view that must be visible for a show; outside 0..100 any part counts. */
    val visiblePercent: Int get() = 0
    val imageWidth: Int? get() = width
    val imageHeight: Int? get() = height
    val pictureWidth: Int? get() = width
    val pictureHeight: Int? get() = height
    val content: String? get() = desc
    val source: String? get() = null

    /**
     * The getter always returns null; setting a non-null listener binds the ad to it, and setting
     * null does nothing.
     */
    var playbackListener: AdPlaybackListener?
        get() = null
        set(value) {
            value?.let { bindContainer(it) }
        }

    /**
     * Implementations pick the arguments that matter; CLAdData reads only clicked.
     */
    fun reportStatus(posId: Int?, location: Int?, presentCount: Int?, clicked: Boolean?, playing: Boolean?, url: String?, status: String)
    fun bindContainer(container: AdPlaybackListener)
    fun unbindContainer(container: AdPlaybackListener)
    fun refreshContainer(container: AdPlaybackListener)

    /**
     * Pause and resume only forward to the listener; by default the ad keeps no state for them.
     */
    fun notifyPause(listener: AdPlaybackListener) = listener.onPause()
    fun notifyResume(listener: AdPlaybackListener) = listener.onResume()

    /** Shows the ad in a view of the ad SDK (an own ad binds itself to it). */
    fun showIn(container: AdPlaybackListener) = bindContainer(container)
}
