/*
 * Loads GDT reward videos for a batch of ads and later plays one, keeping the loaded videos and
 * each show's listener in two maps keyed by ad. An ad's load must succeed before show finds its
 * video. The SDK listener made per ad handles both the load result and the show events, and
 * forwards show events to whichever listener show registered. Closing removes both entries, so
 * each loaded video plays once.
 */
package com.dratetia.support.ad.gdt.data

import android.app.Activity
import com.dratetia.support.ad.AdConfigHolder
import com.dratetia.support.ad.analytics.AdLogger
import com.dratetia.support.ad.gdt.callback.AdsLoadCallback
import com.dratetia.support.ad.gdt.callback.GDTAdEventListener
import com.dratetia.support.ad.utils.AdRecordStore
import com.dratetia.support.ad.view.PlaceholderAdView
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.comm.util.AdError

/**
 * GDT reward videos: loads one per ad and shows a loaded one, forwarding its events.
 */
class GDTSDKWrapper {

    private val videos = HashMap<GDTAdData, RewardVideoAD>()
    private val listeners = HashMap<GDTAdData, GDTAdEventListener>()

    /** Loads a video for each ad, then answers once with the ads that loaded (maybe none). */
    fun load(activity: Activity, ads: List<GDTAdData>, callback: AdsLoadCallback) {
        if (ads.isEmpty()) {
            callback.onAdsLoaded(emptyList())
            return
        }
        val loaded = mutableListOf<GDTAdData>()
        // Counts answers, success or failure, so onAdsLoaded fires once after the last ad; loaded
        // keeps the order of arrival.
        var answered = 0
        fun answer(ad: GDTAdData, ok: Boolean) {
            AdRecordStore.record(ad, ok)
            if (ok) loaded.add(ad)
            if (++answered == ads.size) callback.onAdsLoaded(loaded)
        }
        ads.forEach { ad ->
            AdRecordStore.record(ad)
            AdLogger.log(AdConfigHolder.AdSdkHolder.get().context, "bu_video_ads", "开始请求广点通_${ad.adId}")
            // Declared before the SDK object so the listener can store that object when it loads.
            var video: RewardVideoAD? = null
            video = RewardVideoAD(activity, ad.posId, object : RewardVideoADListener {
                override fun onADLoad() {
                    videos[ad] = video!!
                    answer(ad, true)
                }

                override fun onError(error: AdError) {
                    // No stored video means the load failed, which counts as that ad's answer;
                    // otherwise the error belongs to a show and goes to its listener.
                    if (videos[ad] == null) {
                        AdLogger.log(AdConfigHolder.AdSdkHolder.get().context, "bu_video_ads", "广点通返回失败code:${error.errorCode}_${ad.adId}")
                        answer(ad, false)
                    } else {
                        listeners[ad]?.onError(error.errorMsg)
                    }
                }

                override fun onADShow() {
                    // A fresh placeholder view stands in as the container for the exposure and
                    // click records.
                    ad.recordExposure(PlaceholderAdView(activity))
                    listeners[ad]?.onShow()
                }

                override fun onVideoStart() {
                    listeners[ad]?.onStart()
                }

                override fun onADClick() {
                    ad.recordClick(PlaceholderAdView(activity))
                    listeners[ad]?.onClick()
                }

                override fun onVideoComplete() {
                }

                override fun onReward() {
                    // The reward, not video completion, is reported as onComplete.
                    listeners[ad]?.onComplete()
                }

                override fun onADClose() {
                    listeners.remove(ad)?.onClose()
                    videos.remove(ad)
                }
            })
            video.loadAD()
        }
    }

    /** Shows the loaded video of the ad; an ad without one answers onError. */
    fun show(ad: GDTAdData, activity: Activity, listener: GDTAdEventListener) {
        val video = videos[ad]
        if (video == null) {
            listener.onError("not loaded")
            return
        }
        // Registered before showAD so the first events find it.
        listeners[ad] = listener
        video.showAD(activity)
    }
}
