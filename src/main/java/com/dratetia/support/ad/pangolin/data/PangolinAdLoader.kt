/*
 * Loads and shows ads through the TTVfSdk ad SDK in reward video, splash, banner and feed express
 * formats, passing results to the caller as maps from a key to the loaded SDK ad object, empty
 * when nothing loaded. Each load method builds a VfSlot from a PangolinAdData, creates a new
 * TTVfNative from the context, and turns the SDK listener's answer into one call on the caller's
 * callback. loadRewardVideos sends one request per entry and waits for every answer before calling
 * back; showRewardVideo then takes one returned TTRdVideoObject and routes its playback events to
 * a RewardVideoCallback, AdLogger and the ad data's exposure and click records. The express
 * loaders attach a dislike callback to the first ad when the context is an Activity.
 */
package com.dratetia.support.ad.pangolin.data

import android.app.Activity
import android.content.Context
import com.bykv.vk.openvk.TTNtExpressObject
import com.bykv.vk.openvk.TTRdVideoObject
import com.bykv.vk.openvk.TTSphObject
import com.bykv.vk.openvk.TTVfDislike
import com.bykv.vk.openvk.TTVfNative
import com.bykv.vk.openvk.TTVfSdk
import com.bykv.vk.openvk.VfSlot
import com.dratetia.support.ad.AdConfigHolder
import com.dratetia.support.ad.analytics.AdLogger
import com.dratetia.support.ad.pangolin.listener.ExpressResultCallback
import com.dratetia.support.ad.pangolin.listener.MapResultCallback
import com.dratetia.support.ad.pangolin.listener.RewardVideoCallback
import com.dratetia.support.ad.pangolin.listener.SplashResultCallback
import com.dratetia.support.ad.utils.AdRecordStore
import com.dratetia.support.ad.view.PlaceholderAdView
import com.dratetia.support.clutils.utils.AndroidUtils

object PangolinAdLoader {

    /**
     * Sends all requests without waiting between them and answers once with a map keyed by slotKey
     * that holds only the entries that returned a non-null ad. Example: three entries where one
     * errors and one returns null give a one-entry map, delivered on the third answer.
     */
    fun loadRewardVideos(context: Context, adList: List<PangolinAdData>, listener: MapResultCallback) {
        val rewardVideoMap = mutableMapOf<String, TTRdVideoObject>()

        // Screen size is read once, and each slot uses it as the accepted express view size.
        val width = AndroidUtils.screenWidth(context)
        val height = AndroidUtils.screenHeight(context)
        val adCount = adList.size
        // With no entries no SDK callback would ever increment answered, so the empty map is
        // returned here or the listener would never fire.
        if (adCount <= 0) {
            listener.onResult(rewardVideoMap)
            return
        }
        // Counts requests that answered (an error or an ad, null included). It is shared by every callback,
        // and the listener is notified once it reaches adCount.
        var answered = 0
        // Local function that reads the captured answered and rewardVideoMap; both SDK callbacks
        // call it right after incrementing.
        fun notifyIfDone() {
            if (answered >= adCount) {
                listener.onResult(rewardVideoMap)
            }
        }

        // Each entry is recorded before its request, and again with false on error or true on a
        // non-null ad, so the store sees every attempt.
        adList.forEach { data ->
            AdRecordStore.record(data)
            AdLogger.log(
                AdConfigHolder.AdSdkHolder.get().context, "bu_video_ads",
                "开始请求头条_${data.slotKey}"
            )
            // Each entry gets its own slot carrying its codeId and mediaExtra; the size is the
            // same for all.
            val slot: VfSlot = VfSlot.Builder()
                .setCodeId(data.codeId).setSupportDeepLink(true)
                .setExpressViewAcceptedSize(width, height).setUserID("")
                .setMediaExtra(data.mediaExtra).setOrientation(1)
                .build()
            // A new TTVfNative is created per entry rather than shared across the loop.
            val vfNative = TTVfSdk.getVfManager().createVfNative(context)
            vfNative.loadRdVideoVr(slot, object : TTVfNative.RdVideoVfListener {
                override fun onError(code: Int, message: String?) {
                    AdRecordStore.record(data, false)
                    AdLogger.log(
                        AdConfigHolder.AdSdkHolder.get().context, "bu_video_ads",
                        "头条返回失败code:${code}_${data.slotKey}"
                    )
                    // An error still counts as an answer, so a failed request cannot keep the
                    // listener waiting.
                    answered++
                    notifyIfDone()
                }

                override fun onRdVideoVrLoad(ad: TTRdVideoObject?) {
                    if (ad != null) {
                        AdLogger.log(
                            AdConfigHolder.AdSdkHolder.get().context, "ads_video_event",
                            "头条_激励视频_${ad.interactionType}_${data.slotKey}"
                        )
                        AdRecordStore.record(data, true)
                        AdLogger.log(
                            AdConfigHolder.AdSdkHolder.get().context, "bu_video_ads",
                            "头条返回成功_${data.slotKey}"
                        )
                        // Entries that share a slotKey overwrite each other here, so the map can
                        // hold fewer ads than successful answers.
                        rewardVideoMap[data.slotKey] = ad
                    }
                    // A null ad counts as answered too.
                    answered++
                    notifyIfDone()
                }

                override fun onRdVideoCached() {
                    // no-op
                }

            })
        }
    }

    /**
     * Sets the interaction listener first and only then shows the ad on the activity, so events
     * raised by showing reach the callback.
     */
    fun showRewardVideo(
        ad: TTRdVideoObject,
        adData: PangolinAdData,
        activity: Activity,
        listener: RewardVideoCallback
    ) {
        ad.setRdVrInteractionListener(object : TTRdVideoObject.RdVrInteractionListener {
            override fun onClose() {
                AdLogger.log(
                    AdConfigHolder.AdSdkHolder.get().context, "bu_video_ads",
                    "头条点击关闭_${adData.slotKey}"
                )
                listener.onClosed()
            }

            override fun onRdVerify(
                verify: Boolean,
                amount: Int,
                rewardName: String?,
                code: Int,
                msg: String?
            ) {
                // Only a verified reward reaches onRewardVerified; amount, rewardName, code and
                // msg are not used either way.
                if (verify) {
                    listener.onRewardVerified()
                    AdLogger.log(
                        AdConfigHolder.AdSdkHolder.get().context, "bu_video_ads",
                        "头条激励播放完成_${adData.slotKey}"
                    )
                } else {
                    AdLogger.log(
                        AdConfigHolder.AdSdkHolder.get().context, "bu_video_ads",
                        "头条激励播放未完成_${adData.slotKey}"
                    )
                }
            }

            // A skip reaches neither the listener nor the log.
            override fun onSkippedVideo() {
                // no-op
            }

            override fun onShow() {
                listener.onShown()
                AdLogger.log(
                    AdConfigHolder.AdSdkHolder.get().context, "bu_video_ads",
                    "头条完成上报曝光_${adData.slotKey}"
                )
                // recordExposure and recordClick take a view, so a new PlaceholderAdView built on the
                // activity is passed each time.
                adData.recordExposure(PlaceholderAdView(activity))
            }

            override fun onVideoBarClick() {
                AdLogger.log(
                    AdConfigHolder.AdSdkHolder.get().context, "bu_video_ads",
                    "头条视频内容点击_${adData.slotKey}"
                )
                // The click is recorded against the ad data before the caller hears of it.
                adData.recordClick(PlaceholderAdView(activity))
                listener.onVideoClicked()
            }

            override fun onVideoComplete() {
                listener.onVideoPlayed()
                AdLogger.log(
                    AdConfigHolder.AdSdkHolder.get().context, "bu_video_ads",
                    "头条播放成功_${adData.slotKey}"
                )
            }

            override fun onVideoError() {
                AdLogger.log(
                    AdConfigHolder.AdSdkHolder.get().context, "bu_video_ads",
                    "头条播放失败_${adData.slotKey}"
                )
                listener.onVideoFailed()
            }

        })
        ad.showRdVideoVr(activity)
    }

    /**
     * Makes one splash request sized by width and height; error, timeout and load each call the
     * listener with the map. The map is keyed by codeId and has at most one entry.
     */
    fun loadSplash(
        context: Context,
        data: PangolinAdData,
        width: Int,
        height: Int,
        listener: SplashResultCallback
    ) {
        val splashObjectMap = mutableMapOf<String, TTSphObject>()

        val vfNative = TTVfSdk.getVfManager().createVfNative(context)
        val slot: VfSlot = VfSlot.Builder().setCodeId(data.codeId)
            .setImageAcceptedSize(width, height).build()
        vfNative.loadSphVs(slot, object : TTVfNative.SphVfListener {
            override fun onError(code: Int, message: String?) {
                // The listener is called before the error is logged, so logging does not delay it.
                listener.onResult(splashObjectMap)
                AdLogger.log(
                    AdConfigHolder.AdSdkHolder.get().context, "bu_splash",
                    "头条请求失败code:${code}_${data.slotKey}"
                )
            }

            // A timeout gives the empty map without a log line.
            override fun onTimeout() {
                listener.onResult(splashObjectMap)
            }

            override fun onSphVsLoad(ttSphObject: TTSphObject?) {
                if (ttSphObject != null) {
                    splashObjectMap[data.codeId] = ttSphObject
                }
                listener.onResult(splashObjectMap)
            }
        })
    }

    /**
     * codeId may hold several ids split by ";", but only the first is requested and used as the
     * map key. Example: "a;b" requests "a" and a loaded ad is stored under "a".
     */
    fun loadBannerExpress(
        context: Context, data: PangolinAdData,
        width: Float, height: Float,
        listener: ExpressResultCallback
    ) {
        val expressAdMap = mutableMapOf<String, TTNtExpressObject>()

        val codeIds: List<String> = data.codeId.split(";")
        if (codeIds.isEmpty()) {
            return
        }

        val vfNative = TTVfSdk.getVfManager().createVfNative(context)
        // The slot asks for one ad, and only list[0] of the answer is kept.
        val slot: VfSlot = VfSlot.Builder().setCodeId(codeIds[0])
            .setSupportDeepLink(true).setAdCount(1)
            .setExpressViewAcceptedSize(width, height).setImageAcceptedSize(640, 320)
            .build()
        // Error and load each call the listener once, with an empty map on error or an empty list.
        vfNative.loadBnExpressVb(slot, object : TTVfNative.NtExpressVfListener {
            override fun onError(code: Int, message: String?) {
                AdLogger.log(
                    AdConfigHolder.AdSdkHolder.get().context, "ads_sdk_event",
                    "头条SDK加载失败code:${code}_${data.slotKey}"
                )
                listener.onResult(expressAdMap)
            }

            override fun onNtExpressVnLoad(list: List<TTNtExpressObject>?) {
                if (!list.isNullOrEmpty()) {
                    expressAdMap[codeIds[0]] = list[0]
                    setDislike(context, list[0])
                }
                listener.onResult(expressAdMap)
            }

        })

    }

    /**
     * Works like loadBannerExpress, except that the whole codeId is used without splitting, both
     * for the request and as the map key, and a smaller image size is accepted.
     */
    fun loadExpressFeed(
        context: Context,
        data: PangolinAdData,
        width: Float,
        height: Float,
        listener: ExpressResultCallback
    ) {
        val expressAdMap = mutableMapOf<String, TTNtExpressObject>()
        val vfNative = TTVfSdk.getVfManager().createVfNative(context)
        val slot: VfSlot = VfSlot.Builder().setCodeId(data.codeId).setSupportDeepLink(true)
            .setAdCount(1).setExpressViewAcceptedSize(width, height).setImageAcceptedSize(100, 100)
            .build()
        vfNative.loadNtExpressVn(slot, object : TTVfNative.NtExpressVfListener {
            override fun onError(code: Int, message: String?) {
                AdLogger.log(
                    AdConfigHolder.AdSdkHolder.get().context, "ads_sdk_event",
                    "头条SDK加载失败code:${code}_${data.slotKey}"
                )
                listener.onResult(expressAdMap)
            }

            override fun onNtExpressVnLoad(list: List<TTNtExpressObject>?) {
                if (!list.isNullOrEmpty()) {
                    expressAdMap[data.codeId] = list[0]
                    setDislike(context, list[0])
                }
                listener.onResult(expressAdMap)
            }
        })
    }


    /**
     * 设置广告的不喜欢
     */
    private fun setDislike(context: Context, ad: TTNtExpressObject?) {
        // A null ad or a context that is not an Activity leaves the ad with no dislike callback;
        // the callback set here ignores every choice.
        ad?.apply {
            if (context is Activity) {
                this.setDislikeCallback(
                    context,
                    object : TTVfDislike.DislikeInteractionCallback {
                        override fun onSelected(position: Int, value: String) {
                        }

                        override fun onCancel() {
                        }

                        override fun onRefuse() {}
                    })
            }
        }
    }


}
