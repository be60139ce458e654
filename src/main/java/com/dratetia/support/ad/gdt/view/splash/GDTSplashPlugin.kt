/*
 * Starts a GDT splash request straight into the splash view and turns its callbacks into record
 * keeping and splash state calls. It returns true once the request starts, before any ad arrives;
 * AdRecordStore gets the success or failure when the SDK answers.
 */
package com.dratetia.support.ad.gdt.view.splash

import android.app.Activity
import android.widget.TextView
import com.dratetia.support.ad.AdConfigHolder
import com.dratetia.support.ad.analytics.AdLogger
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.gdt.data.GDTAdData
import com.dratetia.support.ad.utils.AdRecordStore
import com.dratetia.support.ad.view.splash.AdSplashView
import com.dratetia.support.ad.view.splash.SplashPlugin
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError

/**
 * Shows a GDT splash ad in the splash view, with skipView as its skip button; onReady runs when the
 * GDT splash is dismissed (skipped or timed over).
 */
class GDTSplashPlugin(private val skipView: TextView?, private val onReady: () -> Unit) : SplashPlugin {

    override fun show(splash: AdSplashView, activity: Activity, ad: AdData): Boolean {
        // Non-GDT ads are refused, with nothing recorded or requested.
        if (ad !is GDTAdData) return false
        AdRecordStore.record(ad)
        AdLogger.log(AdConfigHolder.AdSdkHolder.get().context, "bu_splash", "广点通开始请求_${ad.adId}")
        SplashAD(activity, skipView, ad.posId, object : SplashADListener {
            override fun onADPresent() {
                ad.isSelfRendered = true
                AdRecordStore.record(ad, true)
            }

            override fun onADExposure() {
                ad.recordExposure(splash)
                // Exposure maps to onAdSelected, and a click maps to onAdShow below.
                splash.stateListener?.onAdSelected(ad)
            }

            override fun onADClicked() {
                ad.recordClick(splash)
                splash.stateListener?.onAdShow(ad)
            }

            override fun onADTick(millisUntilFinished: Long) {
            }

            override fun onADDismissed() {
                // onReady runs before the splash finishes.
                onReady()
                splash.finish()
            }

            override fun onNoAD(error: AdError) {
                AdLogger.log(AdConfigHolder.AdSdkHolder.get().context, "bu_splash", "广点通请求失败code:${error.errorCode}_${ad.adId}")
                AdRecordStore.record(ad, false)
                // With no ad the splash fails, and onReady is not called on this path.
                splash.fail()
            }
        }, 0).fetchAndShowIn(splash)
        return true
    }
}
