/*
 * Caches one AdContainerView per zone string, so an ad loaded once can be handed out later.
 * loadZoneAd answers from the cache when the zone already has a container. Otherwise it creates
 * one, starts its load and stores it, and results go to the given ZoneAdCallback. takeZoneView
 * hands out a cached container but keeps it in the cache. removeZoneAd frees one zone, and
 * clearAll, also run on the activity's ON_DESTROY, frees all and drops clickCallback.
 */
package com.dratetia.support.ad.business.cacheutils

import android.text.TextUtils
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

class ZoneAdCache(private val activity: FragmentActivity) {

    private val zoneViews = mutableListOf<Pair<String, AdContainerView>>()

    /**
     * Invoked on each onAdShow of any container this cache loads, after the zone listener's
     * onClick.
     */
    var clickCallback: (() -> Unit)? = null

    init {
        activity.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestory() {
                clearAll()
            }
        })
    }

    /**
     * 缓存广告通过adId映射广告视图
     */
    fun loadZoneAd(zone: String?, adType: Int, adListener: ZoneAdCallback?) {
        // A null or blank zone fails at once, and nothing is created or stored.
        if (zone.isNullOrBlank()) {
            adListener?.fail(zone)
            return
        }

        val iterator = zoneViews.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            // A cached zone reports success at once, measured now, even if its load has not yet
            // called back.
            if (TextUtils.equals(zone, entry.first)) {
                adListener?.success(zone, entry.second.currentAdType, measure(entry.second))
                return
            }
        }
        val container = AdContainerView(activity).apply {
            setTypeProviders(adType)
        }
        container.loadAds(activity, arrayOf(zone), object : EmptyAdListener() {
            override fun onAdsLoaded() {

            }

            override fun onAdSelected(ad: AdData) {

            }

            override fun onAdsUnavailable() {
                adListener?.fail(zone)
            }

            override fun onAdDismissed() {
                adListener?.fail(zone)
            }

            // Success comes from onAdReset, with the container's current ad type and its size at
            // that moment.
            override fun onAdReset() {
                adListener?.success(zone, container.currentAdType, measure(container))
            }

            override fun onAdHide() {
            }

            override fun onAdCompleted() {

            }

            // onAdShow is reported as a click, both to the zone listener and to clickCallback.
            override fun onAdShow(data: AdData) {
                adListener?.onClick(zone)
                clickCallback?.invoke()
            }
        })
        // The entry is stored right after loading starts, so a repeat call for the same zone hits
        // the cache instead of loading again.
        val pair = Pair(zone, container)
        zoneViews.add(pair)
    }

    fun clearAll() {
        zoneViews.forEach {
            if (it.second.parent != null)
                (it.second.parent as ViewGroup).removeView(it.second)
            it.second.clearAds()
        }
        zoneViews.clear()
        clickCallback = null
    }

    /**
     * Every matching entry is detached and cleared, but only the last match is removed from the
     * list. Since loadZoneAd stores at most one entry per zone, this is normally one entry.
     * removeAllViews empties the whole parent.
     */
    fun removeZoneAd(adId: String) {
        val iterator = zoneViews.iterator()
        var targetPair: Pair<String, AdContainerView>? = null;
        while (iterator.hasNext()) {
            val entry = iterator.next()
            if (TextUtils.equals(adId, entry.first)) {
                if (entry.second.parent != null)
                    (entry.second.parent as ViewGroup).removeAllViews()
                entry.second.clearAds()
                targetPair = entry
            }
        }
        if (targetPair != null)
            zoneViews.remove(targetPair)
    }

    /**
     * The container is detached from its parent and returned, but it stays in zoneViews. Later
     * loadZoneAd calls still find it, and clearAll still frees it.
     */
    fun takeZoneView(adId: String): View? {
        val iterator = zoneViews.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            if (entry.first == adId) {
                if (entry.second.parent != null)
                    (entry.second.parent as ViewGroup).removeAllViews()
                return entry.second
            }
        }
        return null
    }

    /**
     * Measured at natural size with UNSPECIFIED specs. Width is returned in pixels, and only
     * height is converted to dp.
     */
    private fun measure(view: View): Pair<Int, Int> {
        val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), spec
        )
        return Pair(view.measuredWidth, DensityUtils.pxToDp(view.measuredHeight))
    }
}
