/*
 * Requests Kuaishou reward video ads for a list of ad configs and hands back the first ad loaded
 * for each, keyed by ad name. Every request is started at once. The SDK callbacks share a result
 * map and an answer counter held by the enclosing call, and the map is delivered only after every
 * request has answered. Showing an ad sets the interaction listener before starting playback, then
 * logs each event and records clicks and exposures on the config.
 */
package com.dratetia.support.ad.ks.data

import android.app.Activity
import android.content.Context
import com.dratetia.support.ad.AdConfigHolder
import com.dratetia.support.ad.analytics.AdLogger
import com.dratetia.support.ad.ks.data.callback.RewardListener
import com.dratetia.support.ad.ks.data.callback.RewardVideoCallback
import com.dratetia.support.ad.utils.AdRecordStore
import com.dratetia.support.ad.view.PlaceholderAdView
import com.dratetia.support.clutils.utils.AndroidUtils
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsRewardVideoAd
import com.kwad.sdk.api.KsScene

internal object RewardVideoManager {

    /**
     * Example: with three configs where one fails, one loads an empty list and one loads two ads,
     * the counter reaches 3 on the last answer and the map holds one entry with the first of the
     * two ads.
     */
    fun loadRewardVideos(
        context: Context,
        adList: List<KsAdData>, listener: RewardVideoCallback
    ) {
        val result = mutableMapOf<String, KsRewardVideoAd>()
        AndroidUtils.setupWindow(context)
        AndroidUtils.setupDisplay(context)

        val size = adList.count()

        // An empty list sends an empty map at once, since no request would ever answer and the
        // counter could never reach the size.
        if (size <= 0) {
            // 暂无可用视频
            listener.onResult(result)
            return
        }

        // Counts answers of every kind, failures and empty loads alike, so reaching completion
        // does not depend on any request succeeding.
        var answered = 0

        // Called after each answer, it fires onResult only once the count has reached the number
        // of configs.
        fun notifyIfDone() {
            if (answered >= size) {
                listener.onResult(result)
            }
        }

        // Records each config in the store before its request; the outcome is recorded again as
        // false or true when the SDK answers.
        adList.forEach { data ->
            AdRecordStore.record(data)
            AdLogger.log(
                AdConfigHolder.AdSdkHolder.get().context,
                "bu_video_ads", "开始请求快手_${data.adName()}"
            )

            KsAdSDK.getLoadManager().loadRewardVideoAd(
                KsScene.Builder(data.posId()).build(),
                object : KsLoadManager.RewardVideoAdListener {
                    override fun onError(code: Int, msg: String) {
                        AdRecordStore.record(data, false)
                        AdLogger.log(
                            AdConfigHolder.AdSdkHolder.get().context,
                            "bu_video_ads", "快手返回失败code:${code}_${data.adName()}"
                        )
                        // 请求视频失败
                        answered++
                        notifyIfDone()
                    }

                    override fun onRewardVideoAdLoad(adList: List<KsRewardVideoAd>?) {
                        if (adList != null && adList.size > 0) {
                            AdRecordStore.record(data, true)
                            AdLogger.log(
                                AdConfigHolder.AdSdkHolder.get().context,
                                "bu_video_ads", "快手返回成功_${data.adName()}"
                            )

                            // Only the first ad of the returned list is kept; two configs with the
                            // same ad name write the same key, so the later answer wins.
                            result[data.adName()] = adList[0]
                        }
                        // Counted even when the list is null or empty, in which case nothing is
                        // stored for this config.
                        answered++
                        notifyIfDone()
                    }
                })
        }
    }

    /**
     * 展示激励播放广告
     */
    fun showRewardVideo(
        ad: KsRewardVideoAd,
        adData: KsAdData,
        activity: Activity,
        listener: RewardListener
    ) {
        // Registered before the show call at the end of this method, which starts playback for
        // this ad.
        ad.setRewardAdInteractionListener(object : KsRewardVideoAd.RewardAdInteractionListener {

            override fun onAdClicked() {
                // 视频-点击
                AdLogger.log(
                    AdConfigHolder.AdSdkHolder.get().context,
                    "bu_video_ads", "快手视频内容点击_${adData.adName()}"
                )
                // Each click is recorded on the config through a fresh placeholder view built on
                // the activity.
                adData.recordClick(PlaceholderAdView(activity))
                listener.onClicked()
            }

            override fun onPageDismiss() {
                // 视频-点击关闭
                AdLogger.log(
                    AdConfigHolder.AdSdkHolder.get().context,
                    "bu_video_ads", "快手点击关闭_${adData.adName()}"
                )
                listener.onDismissed()
            }

            override fun onVideoPlayError(code: Int, extra: Int) {
                // 视频-播放失败
                AdLogger.log(
                    AdConfigHolder.AdSdkHolder.get().context,
                    "bu_video_ads", "快手播放失败_${adData.adName()}"
                )
                listener.onPlayError()
            }

            override fun onVideoPlayEnd() {
                // 视频-播放成功
                listener.onPlayEnd()
                AdLogger.log(
                    AdConfigHolder.AdSdkHolder.get().context,
                    "bu_video_ads", "快手播放成功_${adData.adName()}"
                )
            }

            override fun onVideoPlayStart() {
                // 视频-开始播放
                listener.onPlayStart()
                AdLogger.log(
                    AdConfigHolder.AdSdkHolder.get().context,
                    "bu_video_ads", "快手开始播放_${adData.adName()}"
                )
                // The exposure is recorded through a new placeholder view each time playback
                // starts.
                adData.recordExposure(PlaceholderAdView(activity))
            }

            // Reward verification reaches the listener through its own callback, separate from the
            // end of playback.
            override fun onRewardVerify() {
                // 视频-激励播放完成
                listener.onRewardVerified()
                AdLogger.log(
                    AdConfigHolder.AdSdkHolder.get().context,
                    "bu_video_ads", "快手激励播放完成_${adData.adName()}"
                )
            }
        })

        ad.showRewardVideoAd(activity, null)
    }
}
