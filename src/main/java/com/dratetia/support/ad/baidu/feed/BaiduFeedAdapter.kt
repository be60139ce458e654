/*
 * Binds a Baidu feed ad inside a ViewAdTemplate item. Each bind clears the item root, records the
 * attempt, starts a SkyDexFeedNetwork request for the data's appId and placeId, and shows the
 * first returned response in the root. An empty result, a null view from createViewForResponse or
 * an SDK failure all go to showFallback. showFallback records a failed result and then either runs
 * onShow or shows a view built by createAdView. Clicks and exposures reported by the SDK are
 * logged, recorded on the BaiduAdData and passed on to the container's stateListener.
 */
package com.dratetia.support.ad.baidu.feed

import android.view.View
import android.view.ViewGroup
import cn.branonex.ce.RequestParameters
import cn.branonex.ce.SkyDexFeedNetwork
import cn.branonex.ce.SkyDexFeedNetworkResponse
import com.dratetia.support.ad.AdConfigHolder.AdSdkHolder
import com.dratetia.support.ad.analytics.AdLogger
import com.dratetia.support.ad.baidu.BaiduAdData
import com.dratetia.support.ad.baidu.R
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.utils.AdRecordStore
import com.dratetia.support.ad.view.LifecycleAdView
import com.dratetia.support.ad.view.SimpleAdStateListener
import com.dratetia.support.ad.view.template.ViewAdTemplate

/**
 * 百度信息流 Adapter
 */
abstract class BaiduFeedAdapter : ViewAdTemplate() {

    /**
     * bindWithView looks up clad_baidu_single_ad_item_root inside this layout to hold the ad.
     */
    override val layoutRes: Int get() = R.layout.clad_baidu_unified_single_ad_item

    protected lateinit var parent: ViewGroup

    private var adData: AdData? = null

    /**
     * Stores the data before the type check, so adData ends up as the last item checked, whether
     * it is Baidu data or not.
     */
    override fun canBind(data: AdData): Boolean {
        adData = data
        return data is BaiduAdData
    }

    override fun bindWithView(container: LifecycleAdView, child: View, data: AdData) {
        data as BaiduAdData
        // Reading parent before the first bind throws, since it is lateinit. The request's answer
        // goes to this bind's root, even when a later bind has changed the field.
        val parent: ViewGroup = child.findViewById(R.id.clad_baidu_single_ad_item_root)
        this.parent = parent
        // Clears the previous ad so the root stays empty while the new request is pending.
        parent.removeAllViews()
        // Records the attempt before requesting. The outcome is recorded later, as true on a shown
        // response or false in showFallback.
        AdRecordStore.record(data)
        AdLogger.log(AdSdkHolder.config.context, "ads_sdk_event", "百度开始请求_${data.id}")
        val skyDexAdNativeFeed = SkyDexFeedNetwork(container.context, data.appId, data.placeId)
        val requestParameters = RequestParameters.Builder().confirmPolicy(2).build()
        skyDexAdNativeFeed.makeRequest(requestParameters, object : SkyDexFeedNetwork.FeedNetworkListener {
            override fun onVideoDownloadSuccess() {

            }

            override fun onNativeLoad(nativeResponses: List<SkyDexFeedNetworkResponse>) {
                // Only the first response is shown; an empty list falls back to showFallback.
                val content = nativeResponses.getOrNull(0)
                if (content != null) {
                    val view = createViewForResponse(container, content)
                    if (view != null) {
                        onClick?.invoke()
                        AdRecordStore.record(data, true)
                        // Detaching first avoids the IllegalStateException that addView throws for
                        // a child that already has a parent.
                        if (view.parent != null) {
                            (view.parent as ViewGroup).removeView(view)
                        }
                        // The whole container, not only the ad view, forwards clicks to the
                        // response's handleClick.
                        container.setOnClickListener {
                            content.handleClick(container)
                        }
                        // The SDK reports clicks and exposures for the container through this
                        // listener. Exposure here uses recordExposure, whereas the fallback path
                        // uses recordFallbackExposure.
                        content.registerViewForInteraction(container, object : SkyDexFeedNetworkResponse.AdInteractionListener {
                            override fun onAdClick() {
                                AdLogger.log(AdSdkHolder.config.context, "ads_sdk_event", "百度_点击_${data.id}")
                                data.recordClick(container)
                                container.stateListener?.onAdShow(data)
                            }

                            override fun onAdExposed() {
                                AdLogger.log(AdSdkHolder.config.context, "ads_sdk_event", "百度_曝光_${data.id}")
                                data.recordExposure(container)
                                container.stateListener?.onAdSelected(data)
                            }

                            override fun onAdStatusChanged() {
                            }
                        })
                        parent.addView(view)
                        // onAdReset runs only when the state listener is a SimpleAdStateListener.
                        if (container.stateListener is SimpleAdStateListener) {
                            (container.stateListener as SimpleAdStateListener).onAdReset()
                        }
                    } else {
                        showFallback(container, parent, data)
                    }
                } else {
                    showFallback(container, parent, data)
                }
            }

            override fun onVideoDownloadFailed() {
            }

            override fun onLpClosed() {
            }

            override fun onNativeFail(errorCode: String) {
                AdLogger.log(AdSdkHolder.config.context, "ads_sdk_event", "百度SDK失败code:${errorCode}_${data.id}")
                // The error code is only logged. The failure then takes the same fallback as an
                // empty response, and showFallback adds a second log line.
                showFallback(container, parent, data)
            }
        })
    }

    /**
     * 展示百度返回以外的广告。
     *
     * @param parent  容纳广告的父布局
     */
    fun showFallback(container: LifecycleAdView,
                     parent: ViewGroup,
                     data: BaiduAdData) {
        AdLogger.log(AdSdkHolder.config.context, "ads_sdk_event", "百度SDK返回失败_${data.id}")
        AdRecordStore.record(data, false)
        // A custom onShow replaces the default flow: no fallback exposure, no selection callback,
        // no view added and no onAdReset. The log and false record above still happen.
        if (onShow != null) {
            // 如果有自定义展示广告的动作，则走自定义流程
            onShow?.invoke()
            return
        }
        // The default flow notifies the state listener of selection before the fallback view is
        // built.
        onClick?.invoke()
        data.recordFallbackExposure(container)
        container.stateListener?.onAdSelected(data)
        val adView = createAdView(container, parent, data)
        if (adView.parent != null) {
            (adView.parent as ViewGroup).removeView(adView)
        }
        // Clearing again makes the fallback view the root's only child, since showFallback is
        // public and may be called outside bindWithView.
        parent.removeAllViews()
        parent.addView(adView)
        if (container.stateListener is SimpleAdStateListener) {
            (container.stateListener as SimpleAdStateListener).onAdReset()
        }
    }

    /**
     * Returning null makes the adapter fall back to showFallback.
     */
    abstract fun createViewForResponse(container: LifecycleAdView,
                                       ad: SkyDexFeedNetworkResponse): View?

    abstract fun createAdView(container: LifecycleAdView,
                              parent: ViewGroup,
                              data: BaiduAdData): View
}
