/*
 * Renders a GDT ad into a list item, and falls back to a subclass-built view whenever the SDK
 * gives no usable ad. Each bind destroys the previous native ad, clears the item's root slot,
 * records the request and asks the SDK for native ad data. When data arrives, subclasses build
 * either a video view (createMediaPair) or an image-text view (createNativeView). That view goes
 * inside a NativeAdContainer, which gets the SDK event listener and is added to the slot. An empty
 * answer, a null view or an SDK render error all lead to showFallback, and the kept nativeAd is
 * destroyed on rebind, hide and detach.
 */
package com.dratetia.support.ad.gdt.nativead

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dratetia.support.ad.AdConfigHolder
import com.dratetia.support.ad.analytics.AdLogger
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.gdt.R
import com.dratetia.support.ad.gdt.data.GDTAdData
import com.dratetia.support.ad.gdt.util.isActivityInvalid
import com.dratetia.support.ad.utils.AdRecordStore
import com.dratetia.support.ad.view.LifecycleAdView
import com.dratetia.support.ad.view.SimpleAdStateListener
import com.dratetia.support.ad.view.template.ViewAdTemplate
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.nativ.MediaView
import com.qq.e.ads.nativ.NativeADEventListener
import com.qq.e.ads.nativ.NativeADMediaListener
import com.qq.e.ads.nativ.NativeADUnifiedListener
import com.qq.e.ads.nativ.NativeUnifiedAD
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.ads.nativ.widget.NativeAdContainer
import com.qq.e.comm.util.AdError

/**
 * <pre>
 *   Description: 广点通信息流广告
 *  </pre>
 */
abstract class GDTNativeAdView : ViewAdTemplate() {
    /**
     * The last loaded ad, kept so it can be destroyed on the next bind or when the item is hidden
     * or detached.
     */
    private var nativeAd: NativeUnifiedADData? = null
    /**
     * Returned through layoutRes; bindWithView expects the inflated group to contain the view with
     * id clad_gdt_single_ad_item_root.
     */
    private val layoutId: Int = R.layout.clad_gdt_unified_single_ad_item

    private var adData: AdData? = null

    /**
     * Set on every bind, so reading it before the first bind throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var parent: ViewGroup

    override val layoutRes: Int get() = layoutId

    protected fun setNativeAd(data: NativeUnifiedADData?) {
        nativeAd = data
    }

    /**
     * Stores the data even when it is not GDTAdData, but reports only GDT data as bindable.
     */
    override fun canBind(data: AdData): Boolean {
        adData = data
        return data is GDTAdData
    }

    /**
     * Precondition: data must be a GDTAdData, otherwise the cast below throws ClassCastException;
     * canBind is the filter for this.
     */
    override fun bindWithView(container: LifecycleAdView, group: View, data: AdData) {
        data as GDTAdData
        // Destroys the ad from the previous bind before a new request replaces it.
        nativeAd?.destroy()
        // Clears the slot so views from an earlier bind never stay visible beside the new ad. The
        // request's answer goes to this bind's slot, even when a later bind has changed the field.
        val parent = group.findViewById<ViewGroup>(R.id.clad_gdt_single_ad_item_root).apply {
            removeAllViews()
        }
        this.parent = parent
        // The call without a flag marks the request; the outcome is recorded later with true on a
        // successful render or false in showFallback.
        AdRecordStore.record(data)
        AdLogger.log(AdConfigHolder.instance.context, "ads_sdk_event", "广点通开始请求_" + data.adId)
        val nativeUnifiedAd = NativeUnifiedAD(container.context, data.posId, object : NativeADUnifiedListener {
            override fun onADLoaded(ads: MutableList<NativeUnifiedADData>?) {
                // Only the first ad is used; a null or empty list goes straight to the fallback.
                val nativeData = ads?.getOrNull(0)
                if (nativeData == null) {
                    showFallback(container, parent, data)
                } else {
                    setNativeAd(nativeData)
                    val adContainer = NativeAdContainer(container.context)
                    var mediaView: MediaView? = null
                    // Pattern 2 goes through createMediaPair, whose default returns null, so a
                    // subclass that does not override it sends such ads to the fallback.
                    val nativeView = if (nativeData.adPatternType == 2) {
                        // 视频自渲染
                        val pair = createMediaPair(container, adContainer, nativeData)
                        mediaView = pair?.first
                        pair?.second
                    } else {
                        // 图文自渲染
                        createNativeView(container, adContainer, nativeData)
                    }
                    if (nativeView == null) {
                        showFallback(container, parent, data)
                    } else {
                        // Runs only when a native view was built; the fallback path runs it too
                        // when onShow is null.
                        onClick?.invoke()
                        AdRecordStore.record(data, true)
                        // 开始渲染
                        if (nativeView.parent != null) {
                            (nativeView.parent as ViewGroup).removeView(nativeView)
                        }
                        adContainer.addView(nativeView)
                        nativeData.setNativeAdEventListener(object : NativeADEventListener {
                            override fun onADExposed() {
                                // 广告展示
                                AdLogger.log(AdConfigHolder.instance.context, "ads_sdk_event", "广点通_曝光_" + data.adId)
                                // Exposure reports onAdSelected, while a click reports onAdShow;
                                // listeners depend on this mapping as it stands.
                                data.recordExposure(container)
                                container.stateListener?.onAdSelected(data)
                            }

                            override fun onADClicked() {
                                //广告点击
                                AdLogger.log(AdConfigHolder.instance.context, "ads_sdk_event", "广点通_点击_" + data.adId)
                                data.recordClick(container)
                                container.stateListener?.onAdShow(data)
                            }

                            override fun onADError(error: AdError?) {
                                // 广告渲染失败
                                AdLogger.log(AdConfigHolder.instance.context, "ads_sdk_event", "广点通SDK失败code:" + error?.errorCode + "_" + data.adId)
                                // Only this error code gets its message logged as well; every
                                // error still ends in the fallback.
                                if (error?.errorCode == 6000) {
                                    AdLogger.log(AdConfigHolder.instance.context, "ads_sdk_event", "广点通SDK失败msg:" + error.errorMsg + "_" + data.adId)
                                }
                                // The fallback clears the slot, so it also removes an adContainer
                                // that was already added before this error arrived.
                                showFallback(container, parent, data)
                            }

                            override fun onADStatusChanged() {
                                // no-op
                            }
                        })

                        // nativeView is the only view in the list passed to the SDK; the layout
                        // params are null unless createLayoutParams is overridden.
                        nativeData.bindAdToView(container.context, adContainer, createLayoutParams(), listOf(nativeView))
                        // Media is bound only when createMediaPair supplied a MediaView, with
                        // muted autoplay.
                        if (nativeData.adPatternType == 2 && mediaView != null) {
                            nativeData.bindMediaView(mediaView, VideoOption.Builder()
                                .setAutoPlayMuted(true)
                                .setAutoPlayPolicy(1)
                                .build(), object : NativeADMediaListener {
                                override fun onVideoStop() {}
                                override fun onVideoCompleted() {}
                                override fun onVideoStart() {}
                                override fun onVideoPause() {}
                                override fun onVideoError(error: AdError) {}
                                override fun onVideoLoading() {}
                                override fun onVideoReady() {}
                                override fun onVideoLoaded(videoDuration: Int) {}
                                override fun onVideoResume() {}
                                override fun onVideoInit() {}
                                override fun onVideoClicked() {
                                }
                            })
                        }
                        // Uses the slot captured by this bind, not the field, so a response
                        // arriving after a rebind lands in its own item's slot.
                        parent.addView(adContainer)
                        (container.stateListener as? SimpleAdStateListener)?.onAdReset()
                    }
                }
            }

            // No ad returned: the error code is logged and the fallback is shown.
            override fun onNoAD(error: AdError?) {
                AdLogger.log(AdConfigHolder.instance.context, "ads_sdk_event", "广点通SDK失败code:" + error?.errorCode + "_" + data.adId)
                showFallback(container, parent, data)
            }
        })
        nativeUnifiedAd.setVideoPlayPolicy(1)
        // The listener above runs only after this request answers, so until then the slot stays
        // empty.
        nativeUnifiedAd.loadData(1)
    }

    /**
     * Returns early when the item's Activity is finishing or destroyed, so nothing is recorded or
     * drawn then. When onShow is set, it takes over the whole fallback. Otherwise this method
     * records the fallback exposure, reports the selection and puts the subclass's createView
     * result into the slot.
     */
    fun showFallback(container: LifecycleAdView, parent: ViewGroup, data: GDTAdData) {
        if (isActivityInvalid(container.context)) {
            return
        }
        AdLogger.log(AdConfigHolder.instance.context, "ads_sdk_event", "广点通SDK返回失败_" + data.adId)
        AdRecordStore.record(data, false)
        if (onShow != null) {
            onShow?.invoke()
        } else {
            onClick?.invoke()
            data.recordFallbackExposure(container)
            container.stateListener?.onAdSelected(data)
            val gdtView = createView(container, parent, data)
            if (gdtView.parent != null) {
                (gdtView.parent as ViewGroup).removeView(gdtView)
            }
            // Clears any partial native render before the fallback view goes in.
            parent.removeAllViews()
            parent.addView(gdtView)
            (container.stateListener as? SimpleAdStateListener)?.onAdReset()
        }
    }

    /**
     * 创建GDT PIC View
     */
    abstract fun createView(container: LifecycleAdView, parent: ViewGroup, data: GDTAdData): View

    /**
     * 创建GDT 自渲染 View
     */
    abstract fun createNativeView(container: LifecycleAdView, parent: ViewGroup, data: NativeUnifiedADData): View?

    /**
     * 创建视频自渲染广告的MediaView和View
     */
    open fun createMediaPair(container: LifecycleAdView, parent: ViewGroup, ad: NativeUnifiedADData): Pair<MediaView, View>? = null

    open fun createLayoutParams(): FrameLayout.LayoutParams? = null

    /**
     * Detaching, like hiding below, releases the last loaded native ad.
     */
    override fun onDetach() {
        super.onDetach()
        nativeAd?.destroy()
    }

    override fun onHideItem() {
        super.onHideItem()
        nativeAd?.destroy()
    }
}
