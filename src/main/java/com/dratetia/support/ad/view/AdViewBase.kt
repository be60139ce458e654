/*
 * Base for views that manage their own ad list: subclasses fill adList and refresh it, and
 * lifecycle resume and pause do nothing here.
 */
package com.dratetia.support.ad.view

import android.content.Context
import com.dratetia.support.ad.data.AdData

/** A LifecycleAdView that keeps a list of ads and shows them itself (AdBannerView). */
abstract class AdViewBase(context: Context) : LifecycleAdView(context) {

    protected val adList: MutableList<AdData> = mutableListOf()

    /** Shows adList again after it changed. */
    open fun refreshAds() {}

    override fun onResume() {}

    override fun onPause() {}
}
