package com.dratetia.support.ad.pangolin.view

import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.lifecycle.AdLifecycle
import com.dratetia.support.ad.pangolin.data.PangolinAdData
import com.dratetia.support.ad.view.LifecycleAdView

class PangolinAdView protected constructor() : LifecycleAdView(null),
    AdLifecycle {

    private lateinit var ad: PangolinAdData

    override fun onResume() {
    }

    override fun onPause() {
    }

    override fun getCurrentAd(): AdData? {
        // Returns null until ad has been assigned, because reading an uninitialized lateinit
        // property throws.
        return if (::ad.isInitialized) ad else null
    }
}
