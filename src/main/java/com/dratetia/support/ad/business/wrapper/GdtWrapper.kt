/*
 * Gives an activity one reward-video wrapper and forwards request codes, loads and shows to it.
 */
package com.dratetia.support.ad.business.wrapper

import android.app.Activity
import com.dratetia.support.ad.business.listener.AdListener
import com.dratetia.support.ad.business.listener.LoadCallback

/**
 * The app's entry for the reward videos of an activity (GDT, Pangolin, KS and own videos): one
 * RewardAdWrapper, made on first use.
 */
class GdtWrapper(private val activity: Activity) {

    /**
     * Built on the first forwarded call; getActivity does not trigger it. The default lazy mode is
     * synchronized, so concurrent first calls build it once.
     */
    private val rewardAdWrapper: RewardAdWrapper by lazy(GdtWrapperInitializer(this))

    fun getActivity(): Activity = activity

    /** Needed for own videos, whose result comes back in the activity's onActivityResult. */
    fun setRequestCode(requestCode: Int) = rewardAdWrapper.setRequestCode(requestCode)

    /** ids: zone ids joined by ","; success gets the ids of the loaded videos, joined the same way. */
    fun loadAds(ids: String, listener: LoadCallback) = rewardAdWrapper.loadAds(ids, listener)

    fun showAd(id: String, listener: AdListener) = rewardAdWrapper.showAd(id, listener)
}
