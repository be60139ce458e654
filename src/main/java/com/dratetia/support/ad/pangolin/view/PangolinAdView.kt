/*
 * A base view for Pangolin ads: resume and pause do nothing, and the current ad is the stored
 * PangolinAdData once set.
 */
package com.dratetia.support.ad.pangolin.view

import android.content.Context
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.lifecycle.AdLifecycle
import com.dratetia.support.ad.pangolin.data.PangolinAdData
import com.dratetia.support.ad.view.LifecycleAdView

open class PangolinAdView protected constructor(context: Context) : LifecycleAdView(context),
    AdLifecycle {

    private lateinit var ad: PangolinAdData

    override fun onResume() {
    }

    override fun onPause() {
    }

    override val currentAd: AdData? get() {
        // The isInitialized check returns null instead of throwing before assignment.
        return if (::ad.isInitialized) ad else null
    }
}
