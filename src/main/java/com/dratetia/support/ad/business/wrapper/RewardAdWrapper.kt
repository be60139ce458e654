/*
 * Loads rewarded-video ads from several ad networks for one Activity, then shows one of them by
 * id. loadAds splits a comma-separated id string and passes it to AdSdkHolder. The inner
 * LoadCallback gets the resolved AdData and either tries an ordered list one ad at a time through
 * loadNextAd or loads each network's group at once. Both paths fill loadedAds with ready ad
 * objects and adData with their configuration, keyed by sourceId, and finishLoad then reports the
 * loaded ids. showAd finds the id in loadedAds, picks the network by the object's runtime type and
 * turns that network's callbacks into calls on the shared AdShowListener.
 */
package com.dratetia.support.ad.business.wrapper

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import com.bykv.vk.openvk.TTRdVideoObject
import com.dratetia.support.ad.AdConfigHolder.AdSdkHolder
import com.dratetia.support.ad.analytics.AdLogger
import com.dratetia.support.ad.business.listener.LoadCallback as AdLoadListener
import com.dratetia.support.ad.business.listener.AdListener as AdShowListener
import com.dratetia.support.ad.business.utils.AdConfigHolder
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.CLAdData
import com.dratetia.support.ad.data.OrderAdInfo
import com.dratetia.support.ad.gdt.callback.AdsLoadCallback
import com.dratetia.support.ad.gdt.callback.GDTAdEventListener
import com.dratetia.support.ad.gdt.data.GDTAdData
import com.dratetia.support.ad.gdt.data.GDTSDKWrapper
import com.dratetia.support.ad.ks.data.KsAdData
import com.dratetia.support.ad.ks.data.RewardVideoManager
import com.dratetia.support.ad.ks.data.callback.RewardListener
import com.dratetia.support.ad.ks.data.callback.RewardVideoCallback as RewardVideoLoadCallback
import com.dratetia.support.ad.load.LoadObserver
import com.dratetia.support.ad.load.LoadStrategy
import com.dratetia.support.ad.pangolin.listener.MapResultCallback
import com.dratetia.support.ad.pangolin.listener.RewardVideoCallback
import com.dratetia.support.ad.pangolin.data.PangolinAdData
import com.dratetia.support.ad.pangolin.data.PangolinAdLoader
import com.dratetia.support.ad.ui.activity.FullScreenVideoActivity
import com.dratetia.support.clutils.utils.NetworkUtils
import com.kwad.sdk.api.KsRewardVideoAd

/**
 * One instance serves one Activity, and every SDK callback checks that this Activity is still
 * alive before it touches the shared maps.
 */
class RewardAdWrapper(private val activity: Activity) {

    /**
     * Set when loadAds starts and cleared by finishLoad, onLoadFailed, onLoadEmpty or the empty-id
     * branches; while it is true, further loadAds calls return at once and report nothing.
     */
    private var loading = false
    /**
     * Cursor into the ordered list that loadNextAd walks; onLoadSuccessful resets it to 0 before
     * each ordered run.
     */
    private var adIndex = 0

    /**
     * Maps a sourceId to whatever object can be shown: a TTRdVideoObject, GDTAdData,
     * KsRewardVideoAd or CLAdData. showAd chooses how to show an ad by this runtime type, and
     * finishLoad builds its id list from these keys.
     */
    private val loadedAds = HashMap<String, Any>()
    /**
     * Configuration per sourceId. showAd needs it for Pangolin and Ks ads. onLoadSuccessful clears
     * loadedAds but not this map, so entries from earlier loads remain.
     */
    private val adData = HashMap<String, AdData>()
    /**
     * The GDTSDKWrapper is built only when gdtWrapper is first read, so loads without GDT ads
     * never create it.
     */
    private val gdtWrapperLazy: Lazy<GDTSDKWrapper> = lazy {
        return@lazy GDTSDKWrapper()
    }
    /**
     * -1 means unset. showAd starts a CLAdData's FullScreenVideoActivity only once this is 0 or
     * more.
     */
    private var requestCode = -1

    /**
     * A negative value is logged and ignored, so the previous request code stays in effect.
     */
    fun setRequestCode(requestCode: Int) {
        if (requestCode < 0) {
            Log.e("", "requestCode should than 0")
            return
        }
        this.requestCode = requestCode
    }

    private val gdtWrapper by gdtWrapperLazy

    /**
     * Reports through listener: success(ids) from finishLoad, or fail with code 3 for empty ids, 0
     * for a failed load, 1 for an empty result and 2 when nothing could be loaded.
     */
    fun loadAds(ids: String, listener: AdLoadListener) {
        // A call made during a running load is dropped and gets no callback.
        if (loading) return
        loading = true
        AdLogger.log(AdSdkHolder.getSdk().getContext(), "", "$ids")
        if (!TextUtils.isEmpty(ids)) {
            // Splits on commas without trimming, so "a, b" gives "a" and " b"; ids must not
            // contain spaces.
            val idArray = ids.split(",").toTypedArray()
            if (idArray.isNotEmpty()) {
                // The outcome arrives asynchronously in LoadCallback, which ends the load and
                // clears loading.
                AdSdkHolder.load(idArray, LoadCallback(ids, listener), LoadStrategy.ContainerTask, true)
            } else {
                // Code 3: no usable ids. loading is cleared here because no LoadCallback will run
                // to clear it.
                loading = false
                Log.e("", "")
                AdLogger.log(AdSdkHolder.getSdk().getContext(), "", "")
                listener.fail(3)
            }
        } else {
            loading = false
            Log.e("", "")
            AdLogger.log(AdSdkHolder.getSdk().getContext(), "", "")
            listener.fail(3)
        }
    }

    // Tries the ads of an ordered list one after another until one of them loads.
    private fun loadNextAd(adList: List<AdData>, onDone: (() -> Unit)?) {
        // When every item has been tried, onDone still runs, and finishLoad then reports fail(2)
        // if nothing loaded.
        if (adIndex >= adList.size) {
            onDone?.invoke()
            return
        }
        val item = adList[adIndex]
        // The cursor moves on before the asynchronous load, so a retry from the callback starts at
        // the next item.
        adIndex += 1
        when (item) {
            is PangolinAdData -> {
                PangolinAdLoader.loadRewardVideos(activity, listOf<PangolinAdData>(item), object : MapResultCallback {
                    override fun onResult(ads: Map<String, TTRdVideoObject>) {
                        // If the Activity is gone, the chain stops here without trying the next
                        // item or calling onDone.
                        if (NetworkUtils.isActivityDestroyed(activity)) return
                        if (!ads.isEmpty()) {
                            loadedAds.putAll(ads)
                            // Only the item that actually loaded is recorded in adData, unlike the
                            // grouped path, which records every item.
                            adData[item.sourceId] = item
                            onDone?.invoke()
                        } else {
                            loadNextAd(adList, onDone)
                        }
                    }

                })
            }
            is GDTAdData -> {
                gdtWrapper.load(activity, listOf<GDTAdData>(item), object : AdsLoadCallback {
                    override fun onAdsLoaded(ads: List<GDTAdData>) {
                        if (NetworkUtils.isActivityDestroyed(activity)) return
                        if (ads.isNotEmpty()) {
                            for (ad in ads) {
                                // GDT ads are stored as their GDTAdData objects; showAd hands
                                // these back to gdtWrapper.show.
                                loadedAds[ad.sourceId] = ad
                            }
                            adData[item.sourceId] = item
                            onDone?.invoke()
                        } else {
                            loadNextAd(adList, onDone)
                        }
                    }
                })
            }
            is KsAdData -> {
                RewardVideoManager.loadRewardVideos(activity, listOf<KsAdData>(item), object : RewardVideoLoadCallback {
                    override fun onResult(ads: Map<String, KsRewardVideoAd>) {
                        if (NetworkUtils.isActivityDestroyed(activity)) return
                        if (!ads.isEmpty()) {
                            loadedAds.putAll(ads)
                            adData[item.sourceId] = item
                            onDone?.invoke()
                        } else {
                            loadNextAd(adList, onDone)
                        }
                    }

                })
            }
            is CLAdData -> {
                // A CLAdData needs no network request: the data object itself is stored as the
                // showable ad, and the chain ends at once.
                AdLogger.log(AdSdkHolder.getSdk().getContext(), "", "" + item.sourceId)
                loadedAds[item.sourceId] = item
                adData[item.sourceId] = item
                onDone?.invoke()
            }
            // A kind without reward videos (e.g. the feed SDK's) is passed over.
            else -> loadNextAd(adList, onDone)
        }
    }

    /**
     * Receives AdSdkHolder's result for one loadAds call; ids and listener are kept so that
     * logging and finishLoad can report to the same caller.
     */
    inner class LoadCallback(private val ids: String, private val listener: AdLoadListener) : LoadObserver {

        override fun onLoadSuccessful(ad: List<AdData>) {
            if (NetworkUtils.isActivityDestroyed(activity)) {
                AdLogger.log(AdSdkHolder.getSdk().getContext(), "", "")
                return
            }
            // Each successful load starts from an empty set of ready ads and a fresh cursor for
            // the ordered path.
            loadedAds.clear()
            adIndex = 0
            // Only the first element is checked for OrderAdInfo; if it is one, the rest of the
            // list is ignored and its orderListData is tried in order.
            val first = ad[0]
            if (first is OrderAdInfo) {
                val orderAds = first.orderListData
                if (orderAds != null) {
                    this@RewardAdWrapper.loadNextAd(orderAds) {
                        finishLoad()
                    }
                } else {
                    // With no ordered list, finishLoad runs on an empty loadedAds and reports
                    // fail(2).
                    finishLoad()
                }
                return
            }

            val pangolinList = ArrayList<PangolinAdData>()
            val gdtList = ArrayList<GDTAdData>()
            val ksList = ArrayList<KsAdData>()
            val clList = ArrayList<CLAdData>()
            for (item in ad) {
                when (item) {
                    is PangolinAdData -> {
                        pangolinList.add(item)
                    }
                    is GDTAdData -> {
                        gdtList.add(item)
                    }
                    is KsAdData -> {
                        ksList.add(item)
                    }
                    is CLAdData -> {
                        AdLogger.log(AdSdkHolder.getSdk().getContext(), "", "" + item.sourceId)
                        clList.add(item)
                    }
                }
                // Every item is recorded here, including kinds none of the branches handle, so
                // adData can hold ids that never get into loadedAds.
                adData[item.sourceId] = item
            }

            // CL ads need no loading, so they are ready before any network call returns.
            for (item in clList) {
                loadedAds[item.sourceId] = item
            }

            if (pangolinList.isEmpty() && gdtList.isEmpty() && ksList.isEmpty()) {
                AdLogger.log(AdSdkHolder.getSdk().getContext(), "", "" + ids)
            }
            // Each network's group loads; the load finishes once every group has answered.
            val groups = listOf(pangolinList, gdtList, ksList).count { it.isNotEmpty() }
            // Counts answered groups; with Pangolin and Ks present, groups is 2 and finishLoad
            // runs on the second answer, whichever network replies first.
            var answered = 0
            fun groupLoaded() {
                if (++answered == groups) finishLoad()
            }

            if (pangolinList.isNotEmpty()) {
                PangolinAdLoader.loadRewardVideos(activity, pangolinList, object : MapResultCallback {
                    override fun onResult(ads: Map<String, TTRdVideoObject>) {
                        // A destroyed Activity returns without counting this group, so finishLoad
                        // is not reached through this path.
                        if (NetworkUtils.isActivityDestroyed(activity)) {
                            return
                        }
                        if (!ads.isEmpty()) {
                            loadedAds.putAll(ads)
                        }
                        // The group counts as answered even when it brought no ads, so one empty
                        // network does not block the others.
                        groupLoaded()

                    }
                })
            }
            if (gdtList.isNotEmpty()) {
                gdtWrapper.load(activity, gdtList, object : AdsLoadCallback {
                    override fun onAdsLoaded(ads: List<GDTAdData>) {
                        if (NetworkUtils.isActivityDestroyed(activity)) return
                        if (ads.isNotEmpty()) {
                            for (item in ads) {
                                loadedAds[item.sourceId] = item
                            }
                        }
                        groupLoaded()
                    }
                })

            }
            if (ksList.isNotEmpty()) {
                RewardVideoManager.loadRewardVideos(activity, ksList, object : RewardVideoLoadCallback {
                    override fun onResult(ads: Map<String, KsRewardVideoAd>) {
                        if (NetworkUtils.isActivityDestroyed(activity)) {
                            return
                        }
                        if (!ads.isEmpty()) {
                            loadedAds.putAll(ads)
                        }
                        groupLoaded()
                    }

                })
            }
            // With only CL ads or only unhandled kinds, no callback will arrive, so the load
            // finishes now with whatever CL ads were stored.
            if (groups == 0) {
                finishLoad()
            }
        }

        /**
         * Code 0: AdSdkHolder could not load the ids; message and throwable are not passed on.
         */
        override fun onLoadFailed(ids: Array<String>, message: String?, throwable: Throwable?) {
            AdLogger.log(AdSdkHolder.getSdk().getContext(), "", "")
            loading = false
            listener.fail(0)
        }

        /**
         * Code 1: AdSdkHolder found nothing for the ids.
         */
        override fun onLoadEmpty() {
            AdLogger.log(AdSdkHolder.getSdk().getContext(), "", "")
            loading = false
            listener.fail(1)
        }

        /**
         * Joins the loadedAds keys with commas and drops the trailing one: keys x and y give
         * "x,y," and then "x,y". The order follows HashMap iteration, not load order.
         */
        private fun finishLoad() {
            loading = false
            val sb = StringBuilder()
            for (entry in loadedAds.entries) {
                sb.append(entry.key).append(",")
            }

            if (sb.isNotEmpty()) {
                AdLogger.log(AdSdkHolder.getSdk().getContext(), "", "")
                AdLogger.log(AdSdkHolder.getSdk().getContext(), "", "" + sb.substring(0, sb.length - 1))
                val ids = sb.substring(0, sb.length - 1)
                listener.success(ids)
            } else {
                AdLogger.log(AdSdkHolder.getSdk().getContext(), "", "")
                // Code 2: the load ran, but no ad object was stored.
                listener.fail(2)
            }
        }
    }

    /**
     * The entry stays in loadedAds after showing. An id that is not loaded, a CL ad without a
     * request code, or a type whose adData does not match produces no listener callback.
     */
    fun showAd(id: String, listener: AdShowListener) {
        // Reset for every show; only a Pangolin ad replaces it with its own interaction type.
        AdConfigHolder.interactionType = -1
        AdConfigHolder.shownAdId = id
        AdLogger.log(AdSdkHolder.getSdk().getContext(), "", "" + id)
        if (loadedAds.containsKey(id)) {
            when (val ad = loadedAds[id]) {
                is GDTAdData -> {
                    gdtWrapper.show(ad, activity, object : GDTAdEventListener {
                        override fun onStart() {
                            // The video's start: complete() comes at its reward, in onComplete.
                        }

                        override fun onShow() {
                            listener.show()
                        }

                        override fun onError(error: String) {
                            listener.fail()
                        }

                        // GDT's reward: the video played through and earned it.
                        override fun onComplete() {
                            AdLogger.log(AdSdkHolder.getSdk().getContext(), "", "" + id)
                            listener.complete()
                            listener.success()
                        }

                        override fun onClick() {
                            listener.adClick()
                        }

                        override fun onClose() {
                            listener.adClose()
                        }

                    })
                }
                is CLAdData -> {
                    // The full-screen Activity is started for a result, so its outcome reaches the
                    // host Activity with this code, not this listener.
                    if (requestCode >= 0) {
                        AdLogger.log(AdSdkHolder.getSdk().getContext(), "", "")
                        FullScreenVideoActivity.start(activity, ad, requestCode)
                    }
                }
                is TTRdVideoObject -> {
                    // The adData check makes sure the Pangolin configuration needed by
                    // showRewardVideo is there before the cast.
                    if (adData[id] is PangolinAdData) {
                        AdConfigHolder.interactionType = ad.interactionType
                        val data = adData[id] as PangolinAdData
                        PangolinAdLoader.showRewardVideo(ad, data, activity, object : RewardVideoCallback{
                            override fun onVideoFailed() {
                                listener.fail()
                            }

                            override fun onShown() {
                                listener.show()
                            }

                            override fun onRewardVerified() {
                                AdLogger.log(AdSdkHolder.getSdk().getContext(), "", "" + id)
                                listener.success()
                            }

                            override fun onVideoClicked() {
                                listener.adClick()
                            }

                            override fun onClosed() {
                                listener.adClose()
                            }

                            // For Pangolin, complete() and success() come from separate events:
                            // the video finishing and the reward being verified.
                            override fun onVideoPlayed() {
                                listener.complete()
                            }
                        })
                    }
                }
                is KsRewardVideoAd -> {
                    // As with Pangolin, the Ks configuration must be in adData before the cast and
                    // the show.
                    if (adData[id] is KsAdData) {
                        val data = adData[id] as KsAdData
                        RewardVideoManager.showRewardVideo(ad, data, activity, object : RewardListener {
                            override fun onPlayError() {
                                listener.fail()
                            }

                            override fun onPlayStart() {
                                listener.show()
                            }

                            override fun onRewardVerified() {
                                AdLogger.log(AdSdkHolder.getSdk().getContext(), "", "" + id)
                                listener.success()
                            }

                            override fun onClicked() {
                                listener.adClick()
                            }

                            override fun onDismissed() {
                                listener.adClose()
                            }

                            // Ks reports the end of playback separately from onRewardVerified,
                            // which is the event that triggers success().
                            override fun onPlayEnd() {
                                listener.complete()
                            }
                        })
                    }
                }
            }
        } else {
            // The id was not in loadedAds: either no load has finished or the id did not load, and
            // the caller gets no callback.
            AdLogger.log(AdSdkHolder.getSdk().getContext(), "", "")
        }
    }

    companion object
}
