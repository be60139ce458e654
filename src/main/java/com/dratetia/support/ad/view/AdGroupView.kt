/*
 * For each current ad, picks the first added template whose canBind accepts it, inflates that
 * template's layout as the only child and binds it. It then starts the base's counter for the ad's
 * sourceId. Any previous ad is released first, and release also serves callers that want the slot
 * emptied.
 */
package com.dratetia.support.ad.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.AttrRes
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.view.template.AdTemplate
import com.dratetia.support.ad.view.template.ViewAdTemplate

/**
 * An ad slot that shows its current ad through the first of its templates that can bind it: the
 * template's layout (layoutRes) is inflated into the view and bound. Own-ad templates are reported
 * here (onAdSelected, onAdReset); SDK templates report from their SDK's callbacks.
 */
open class AdGroupView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : AdBaseViewGroup(context, attrs, defStyleAttr) {

    private val providers = mutableListOf<AdTemplate>()
    private var current: AdTemplate? = null
    private var shownAd: AdData? = null

    /** The index of the template in use, -1 for none. */
    var adType: Int = -1
        private set

    fun addProvider(template: AdTemplate) {
        providers.add(template)
    }

    override fun onAdsChanged() = show(currentAd)

    override fun onAdsUpdated(adData: List<AdData>) = show(currentAd)

    /** Goes on with the shown ad's countdown, which a pause or hiding stopped. */
    override fun onResume() {
        super.onResume()
        shownAd?.let { counter.start(it.sourceId) }
    }

    private fun show(ad: AdData?) {
        // The same-instance check keeps an unchanged ad from being torn down and rebuilt on every
        // update.
        if (ad != null && ad === shownAd) return
        release()
        val index = if (ad == null) -1 else providers.indexOfFirst { it.canBind(ad) }
        // A null ad, or one that no template accepts, leaves the view empty, with adType -1 and
        // visibility unchanged.
        if (ad == null || index < 0) return
        val template = providers[index]
        val view = LayoutInflater.from(context).inflate(template.layoutRes, this, false)
        addView(view)
        // index is the template's position in providers, the same value adType gets.
        template.index = index
        template.onAttach()
        current = template
        shownAd = ad
        adType = index
        visibility = VISIBLE
        if (template is ViewAdTemplate) {
            template.bindWithView(this, view, ad)
        } else {
            template.bind(this, ad)
            ad.bindContainer(this)
            stateListener?.onAdSelected(ad)
            (stateListener as? EmptyAdListener)?.onAdReset()
        }
        counter.start(ad.sourceId)
    }

    /** Takes the shown ad's view out and lets its template go. */
    fun release() {
        current?.let {
            // Teardown runs unbind, onHideItem, onDetach and onRelease in that order, and only
            // when a template is in use; the fields and child views are cleared either way.
            shownAd?.unbindContainer(this)
            it.onHideItem()
            it.onDetach()
            it.onRelease()
        }
        current = null
        shownAd = null
        adType = -1
        removeAllViews()
    }
}
