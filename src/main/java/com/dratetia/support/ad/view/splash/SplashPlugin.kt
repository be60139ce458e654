package com.dratetia.support.ad.view.splash

import android.app.Activity
import com.dratetia.support.ad.data.AdData

/**
 * A part of the splash view (AdSplashView.addPlugin): shows the ads of its kind and hears how the
 * splash ends. Plugins are asked in the order they were added.
 */
interface SplashPlugin {
    /** Shows the ad in the splash view when it is of this plugin's kind; false leaves it to the next. */
    fun show(splash: AdSplashView, activity: Activity, ad: AdData): Boolean = false

    /** The splash view has no ad to show. */
    fun onHide() {}

    /** The splash is over: no ad could be shown, or an SDK's splash was skipped or timed over. */
    fun onFinish() {}
}
