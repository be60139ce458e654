/*
 * Holds key and AdContainerView pairs and frees them all together. Registering a ReleaseObserver
 * on a lifecycle runs releaseAll when that lifecycle reaches ON_DESTROY.
 */
package com.dratetia.support.ad.business.cacheutils

import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.dratetia.support.ad.business.AdContainerView

class AdViewList {
    private val entries = mutableListOf<Pair<String, AdContainerView>>()

    /**
     * Each container is detached from its parent before clearAds. The list is emptied afterwards,
     * so a second call does nothing.
     */
    fun releaseAll() {
        entries.forEach {
            if (it.second.parent != null)
                (it.second.parent as ViewGroup).removeView(it.second)
            it.second.clearAds()
        }
        entries.clear()
    }

    class ReleaseObserver(private val adViewList: AdViewList) : LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestory() {
            adViewList.releaseAll()
        }
    }
}
