/*
 * Keeps a stock of preloaded AdContainerView instances for one ad id, so a caller can take a ready
 * view. loadAd stores the settings and fills cachedViews up to maxCacheSize. obtainView moves a
 * view into activeViews and tops the stock up again. releaseOldest frees the earliest taken view,
 * and clearAll, also run on the activity's ON_DESTROY, frees both lists. Load outcomes go to the
 * AdViewCallback set by the latest loadAd.
 */
package com.dratetia.support.ad.business.cacheutils

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.dratetia.support.ad.business.AdContainerView
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.view.EmptyAdListener
import com.dratetia.support.clutils.utils.DensityUtils

class AdViewPool(private val activity: FragmentActivity) {

    private val cachedViews = mutableListOf<AdContainerView>()
    private var maxCacheSize = 3
    private var adId = ""
    private var listener: AdViewCallback? = null
    private val activeViews = mutableListOf<AdContainerView>()
    private val visibleRect = Rect()
    private val tempRect = Rect()
    private var adWidth = 0
    private var adType = 10001

    init {
        activity.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestory() {
                clearAll()
            }
        })
    }

    /**
     * Every argument replaces the stored value before filling starts, so the views created from
     * now on use the new id, size and type. Views that already exist keep the settings they were
     * made with.
     */
    fun loadAd(
        adId: String,
        maxCacheSize: Int,
        adWidth: Int,
        listener: AdViewCallback?,
        adType: Int
    ) {
        this.adId = adId
        this.maxCacheSize = maxCacheSize
        this.adWidth = adWidth
        this.listener = listener
        this.adType = adType
        createAdView()
    }

    /**
     * Calls itself after each new view until the cache reaches maxCacheSize, starting one load per
     * view. For example, with maxCacheSize 3 and an empty cache it creates three views, the
     * innermost call returns null, and the outermost call returns the first view created. A size
     * of 0 or less creates nothing.
     */
    private fun createAdView(): View? {
        if (cachedViews.size >= maxCacheSize)
            return null
        val adView = AdContainerView(activity).apply {
            // Width is fixed at adWidth pixels, and height follows the content.
            layoutParams = ViewGroup.LayoutParams(adWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        cachedViews.add(adView)
        adView.addTypeProviders(adType, adWidth)
        adView.loadAds(activity, arrayOf(adId), object : EmptyAdListener() {
            // The listener's onClick is driven by onAdShow, and its onShow by onAdSelected.
            override fun onAdShow(ad: AdData) {
                listener?.onClick(adView)
            }

            override fun onAdsLoaded() {
            }

            override fun onAdSelected(ad: AdData) {
                listener?.onShow(ad)
            }

            override fun onAdsUnavailable() {
                listener?.fail(adView)
            }

            override fun onAdDismissed() {
                listener?.fail(adView)
            }

            // Success is reported only on onAdReset, with the container measured at that moment.
            override fun onAdReset() {
                listener?.success(adView, measure(adView))
            }

            override fun onAdHide() {
            }

            override fun onAdCompleted() {
            }
        })
        createAdView()
        return adView
    }

    /**
     * The listener and settings are kept, so a later loadAd or obtainView can fill the pool again.
     */
    fun clearAll() {
        for (adView in activeViews) {
            if (adView.parent != null)
                (adView.parent as ViewGroup).removeView(adView)
            adView.clearAds()
        }
        activeViews.clear()

        for (adView in cachedViews) {
            if (adView.parent != null)
                (adView.parent as ViewGroup).removeView(adView)
            adView.clearAds()
        }
        cachedViews.clear()
    }

    /**
     * 移除最旧的一个视图
     */
    fun releaseOldest() {
        // Index 0 is the view obtained earliest, since obtainView appends to activeViews.
        // removeAllViews clears every child of that parent, not only this view.
        if (activeViews.isNotEmpty()) {
            val adView = activeViews[0]
            if (adView.parent != null)
                (adView.parent as ViewGroup).removeAllViews()
            adView.clearAds()
            activeViews.removeFirst()
        }
    }

    /**
     * Takes the oldest cached view, moves it to activeViews and refills the cache. For example,
     * with maxCacheSize 3 and 3 cached views, taking one leaves 2 and createAdView adds one back.
     * With an empty cache, the result is whatever createAdView returns.
     */
    fun obtainView(): View? {
        if (cachedViews.size > 0) {
            val cachedView = cachedViews[0]
            if (cachedView.parent != null)
                (cachedView.parent as ViewGroup).removeAllViews()
            cachedViews.remove(cachedView)
            activeViews.add(cachedView)
            createAdView()
            return cachedView
        }else{
            return createAdView()
        }
    }

    /**
     * Both specs are UNSPECIFIED, so the view is measured at its natural size and not at adWidth.
     * Both dimensions are converted to dp.
     */
    private fun measure(view: View): Pair<Int, Int> {
        val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), spec
        )
        return Pair(DensityUtils.pxToDp(view.measuredWidth), DensityUtils.pxToDp(view.measuredHeight))
    }
}
