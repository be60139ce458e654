/*
 * Binds a Pangolin express (template) feed ad into a container layout. canBind accepts only
 * PangolinAdData. bindWithView then records the request and asks PangolinAdLoader for an express
 * object sized to the ad width. When the result arrives, it attaches an interaction listener and
 * calls render. A non-empty render puts the SDK view, through wrapView, into the content frame; a
 * missing object, a failed render or a zero size goes to showFallback, which runs onShow or
 * inserts the subclass's createAdView result. expressObject is shared between the load callback
 * and onHideItem, which destroys it.
 */
package com.dratetia.support.ad.pangolin.view.template

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bykv.vk.openvk.TTNtExpressObject
import com.dratetia.support.ad.AdConfigHolder
import com.dratetia.support.ad.analytics.AdLogger
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.pangolin.R
import com.dratetia.support.ad.pangolin.listener.ExpressResultCallback
import com.dratetia.support.ad.pangolin.data.PangolinAdData
import com.dratetia.support.ad.pangolin.data.PangolinAdLoader
import com.dratetia.support.ad.pangolin.utils.PangolinUtils
import com.dratetia.support.ad.utils.AdRecordStore
import com.dratetia.support.ad.view.SimpleAdStateListener
import com.dratetia.support.ad.view.LifecycleAdView
import com.dratetia.support.ad.view.template.ViewAdTemplate
import com.dratetia.support.clutils.utils.NetworkUtils
import com.dratetia.support.clutils.utils.DisplayUtils

/**
 * 穿山甲模板feed（非自渲染）
 */
abstract class PangolinExpressAdView : ViewAdTemplate() {

    private val layoutId = R.layout.clad_pangolin_container

    /**
     * Holds the object returned for this ad's key so onHideItem can destroy it; each new result
     * replaces it.
     */
    private var expressObject: TTNtExpressObject? = null

    /**
     * Set by canBind to whatever data it is asked about, before the type check.
     */
    private var currentAd: AdData? = null

    override val layoutRes: Int get() {
        return layoutId
    }

    /**
     * Side effect: currentAd is overwritten even when the result is false.
     */
    override fun canBind(data: AdData): Boolean {
        currentAd = data
        return data is PangolinAdData
    }

    override fun bindWithView(container: LifecycleAdView, group: View, data: AdData) {
        // The content frame is looked up inside the inflated container layout; every ad or
        // fallback view is placed here.
        val contentFrame = group.findViewById<FrameLayout>(R.id.clad_gdt_container)
        val context = container.context
        // Width is the subclass's getAdWidth when positive, otherwise the screen width in pixels
        // passed through DisplayUtils.pxToDp; height is sent as 0.
        val size = if (getAdWidth(context) > 0) {
            getAdWidth(context)
        } else {
            DisplayUtils.pxToDp(context.resources.displayMetrics.widthPixels)
        }
        // For any other data type the method does nothing, leaving the frame as inflated.
        if (data is PangolinAdData) {
            AdLogger.log(
                AdConfigHolder.instance.context, "ads_sdk_event", "头条开始请求_" + data.adId
            )
            // The request is recorded before loading, so markRendered later updates an existing
            // record.
            AdRecordStore.record(data)
            PangolinAdLoader.loadExpressFeed(
                context, data, size.toFloat(), 0F,
                object : ExpressResultCallback {
                    override fun onResult(expressAds: Map<String, TTNtExpressObject>) {

                        // If the device is offline when the result arrives, nothing is shown and
                        // no fallback runs.
                        if (!NetworkUtils.isConnected(container.context)) {
                            return
                        }
                        // Results are keyed by getAdKey; a map without this ad's key goes to the
                        // fallback.
                        expressObject = expressAds[data.getAdKey()]
                        if (expressObject == null) {
                            showFallback(container, contentFrame, data)
                        } else {
                            // Types 2 to 5 map to themselves and anything else, null included,
                            // maps to -1; for example 4 gives 4 and 7 gives -1.
                            val interactionType = when(expressObject?.interactionType) {
                                2 -> {
                                    2
                                }
                                3 -> {
                                    3
                                }
                                4 -> {
                                    4
                                }
                                5 -> {
                                    5
                                }
                                else -> {
                                    -1
                                }
                            }
                            // The returned view type is discarded here.
                            getItemViewType(interactionType)
                            AdLogger.log(
                                AdConfigHolder.instance.context, "ads_info_event",
                                "头条_信息流_${expressObject?.interactionType}_"+ data.adId
                            )
                            // The listener is attached before render so the render callbacks below
                            // reach it.
                            expressObject?.setExpressInteractionListener(object :
                                TTNtExpressObject.ExpressNtInteractionListener {
                                // A click is logged and recorded on data against the container,
                                // then the state listener is notified.
                                override fun onClicked(view: View?, type: Int) {
                                    AdLogger.log(
                                        AdConfigHolder.instance.context, "ads_sdk_event",
                                        "头条_点击_" + data.adId
                                    )
                                    data.recordClick(container)
                                    container.stateListener?.onAdShow(data)
                                }

                                // An SDK exposure is logged and recorded against the container
                                // before the state listener is notified.
                                override fun onShow(view: View?, type: Int) {
                                    AdLogger.log(
                                        AdConfigHolder.instance.context, "ads_sdk_event",
                                        "头条_曝光_" + data.adId
                                    )
                                    data.recordExposure(container)
                                    container.stateListener?.onAdSelected(data)
                                }

                                override fun onRenderSuccess(
                                    adView: View?, width: Float, height: Float
                                ) {
                                    // The record is marked rendered before the size check, so a
                                    // zero-size success is later marked false by showFallback,
                                    // unless isBlocked returns first.
                                    AdRecordStore.markRendered(data, true)
                                    if (adView == null || width <= 0 || height <= 0) {
                                        showFallback(container, contentFrame, data)
                                        return
                                    }

                                    // On a usable render, the template's onClick handler runs and
                                    // the container's own click listener is removed.
                                    onClick?.invoke()
                                    container.setOnClickListener(null)
                                    val resultView = wrapView(adView)
                                    // Old children are cleared so the frame holds only the newly
                                    // rendered view.
                                    contentFrame.removeAllViews()
                                    contentFrame.addView(resultView)
                                    (container.stateListener as? SimpleAdStateListener)?.onAdReset()
                                }

                                override fun onRenderFail(
                                    adView: View?, message: String?, code: Int
                                ) {
                                    // The failure code is logged with the ad id before falling
                                    // back.
                                    AdLogger.log(
                                        AdConfigHolder.instance.context, "ads_sdk_event",
                                        "头条SDK渲染失败code:" + code + "_" + data.adId
                                    )
                                    showFallback(container, contentFrame, data)
                                }
                            })
                            // Rendering reports back only through the listener set above.
                            expressObject?.render()
                        }
                    }
                }
            )
        }
    }

    /** The view type of an interaction type (2 to 5, else -1); this template shows them alike. */
    open fun getItemViewType(interactionType: Int): Int = interactionType

    /**
     * The default of -1 makes bindWithView use the screen width.
     */
    open fun getAdWidth(context: Context): Float {
        return -1F
    }

    /**
     * Hook for subclasses to decorate the SDK view; the default returns it unchanged.
     */
    open fun wrapView(view: View?): View? {
        return view
    }

    /**
     * Builds the fallback view shown when the express ad can't be used.
     */
    abstract fun createAdView(
        container: LifecycleAdView, group: ViewGroup, data: PangolinAdData
    ): View

    fun showFallback(
        container: LifecycleAdView,
        contentFrame: ViewGroup,
        data: PangolinAdData
    ) {
        // When blocked, nothing is logged, recorded or changed in the frame.
        if (PangolinUtils.isBlocked(container.context)) {
            return
        }
        AdLogger.log(
            AdConfigHolder.instance.context, "ads_sdk_event",
            "头条SDK返回失败_" + data.adId
        )
        AdRecordStore.markRendered(data, false)
        // A set onShow handler replaces the fallback entirely: nothing is recorded, selected or
        // added to the frame.
        if (onShow != null) {
            onShow?.invoke()
            return
        }
        // Without onShow, the fallback counts as a fallback exposure and is selected before its
        // view is built.
        onClick?.invoke()
        data.recordFallbackExposure(container)
        container.stateListener?.onAdSelected(data)
        val adView = createAdView(container, contentFrame, data)
        // A view with a parent can't be added again, so it is detached from any earlier container
        // first.
        if (adView.parent != null) {
            (adView.parent as ViewGroup).removeView(adView)
        }
        contentFrame.removeAllViews()
        contentFrame.addView(adView)
        (container.stateListener as? SimpleAdStateListener)?.onAdReset()
    }

    /**
     * The express object is destroyed when the item hides but the reference is kept.
     */
    override fun onHideItem() {
        super.onHideItem()
        expressObject?.destroy()
    }

}
