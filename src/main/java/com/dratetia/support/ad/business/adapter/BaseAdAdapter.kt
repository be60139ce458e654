/*
 * A FrameLayout page for the banner, which subclasses fill by building the view for a single
 * AdData.
 */
package com.dratetia.support.ad.business.adapter

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.dratetia.support.ad.data.AdData

/** A page of a banner: holds the view it makes for one ad. */
abstract class BaseAdAdapter(context: Context) : FrameLayout(context) {

    /** The ad view that shows this page (an AdPlaybackListener). */
    var adContainer: Any? = null

    abstract fun createAdView(ad: AdData): View
}
