/*
 * Runs one splash. load ties it to the activity, and onAdsLoaded offers the current ad to the
 * plugins in the order they were added; the first show that returns true owns it. The ended flag
 * makes the splash end at most once: fail, end and finish all return early once it is set. end
 * clears the views and calls onHide, then onFinish, on every plugin; finish keeps the views and
 * calls only onFinish.
 */
package com.dratetia.support.ad.view.splash

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import androidx.lifecycle.LifecycleOwner
import com.dratetia.support.ad.sdk.SdkAdData
import com.dratetia.support.ad.utils.ScreenshotUploader
import com.dratetia.support.ad.view.AdBaseViewGroup

/**
 * The splash ad view: loads its zone ids (setIds) through the ad server for an activity (load) and
 * shows the first ad through the first plugin that takes it (addPlugin: the SDK splash plugins, the
 * default picture plugin), then reports to its state listener: onAdHide (load started),
 * onAdCompleted, onAdsLoaded, onAdSelected (shown), onAdShow (clicked), onAdsUnavailable or
 * onAdDismissed (no ad). The plugins hear onHide and onFinish when it ends without an ad.
 */
class AdSplashView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : AdBaseViewGroup(context, attrs, defStyleAttr) {

    private val plugins = mutableListOf<SplashPlugin>()
    private var activity: Activity? = null
    private var ended = false

    fun addPlugin(plugin: SplashPlugin) {
        plugins.add(plugin)
    }

    /** Loads the ids for the activity (bound to its lifecycle when it has one). */
    fun load(activity: Activity) {
        this.activity = activity
        if (activity is LifecycleOwner) {
            bindLifecycle(activity)
        } else {
            loadAds()
        }
    }

    override fun onAdsLoaded() {
        val host = activity
        // A load answer that comes after the end, or before load set an activity, is ignored.
        if (ended || host == null) return
        val ad = currentAd
        if (ad == null) {
            stateListener?.onAdsUnavailable()
            end()
            return
        }
        visibility = VISIBLE
        // none stops at the first plugin that accepts, so later plugins are never asked; if none
        // accepts, the splash ends as dismissed.
        if (plugins.none { it.show(this, host, ad) }) {
            fail()
        }
    }

    override fun onLoadFailed(ids: Array<String>, message: String?, throwable: Throwable?) {
        super.onLoadFailed(ids, message, throwable)
        // end runs after the base's own handling of the failure.
        end()
    }

    override fun onLoadEmpty() {
        super.onLoadEmpty()
        end()
    }

    /** The shown ad could not be shown after all (an SDK's no fill): the splash ends without it. */
    fun fail() {
        if (ended) return
        stateListener?.onAdDismissed()
        end()
    }

    /** An SDK's splash was skipped or timed over: the screen kept while it showed is uploaded, when the ad asked for it. */
    fun finish() {
        if (ended) return
        ended = true
        (currentAd as? SdkAdData)?.takeIf { (it.screenShotQuality ?: 0) >= 1 }?.let { ScreenshotUploader.upload(it.sourceId, it.sdkExt) }
        plugins.forEach { it.onFinish() }
    }

    private fun end() {
        if (ended) return
        ended = true
        removeAllViews()
        plugins.forEach { it.onHide() }
        plugins.forEach { it.onFinish() }
    }
}
