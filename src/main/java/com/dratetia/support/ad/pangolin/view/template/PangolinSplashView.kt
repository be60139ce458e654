/*
 * Shows a Pangolin splash through the splash view's plugin chain. show claims every PangolinAdData
 * at once and asks PangolinAdLoader for splashes of the set pixel size, then takes the one keyed
 * by the ad's codeId. If that one is missing, the splash ends through fail. Otherwise the SDK's
 * interaction callbacks are tied to the ad's reporting and to the splash view's state listener,
 * and the SDK's view replaces whatever the splash view held.
 */
package com.dratetia.support.ad.pangolin.view.template

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.bykv.vk.openvk.TTSphObject
import com.dratetia.support.ad.AdConfigHolder
import com.dratetia.support.ad.analytics.AdLogger
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.pangolin.data.PangolinAdData
import com.dratetia.support.ad.pangolin.data.PangolinAdLoader
import com.dratetia.support.ad.pangolin.listener.SplashResultCallback
import com.dratetia.support.ad.view.splash.AdSplashView
import com.dratetia.support.ad.view.splash.SplashPlugin

/**
 * Shows a Pangolin splash ad of the given size (px) in the splash view.
 */
class PangolinSplashView(private val width: Int, private val height: Int) : SplashPlugin {

    override fun show(splash: AdSplashView, activity: Activity, ad: AdData): Boolean {
        // Returning false lets AdSplashView try its next plugin; true stops the chain before the
        // load has answered, so a later no fill goes to fail, not to another plugin.
        if (ad !is PangolinAdData) return false
        PangolinAdLoader.loadSplash(activity, ad, width, height, object : SplashResultCallback {
            override fun onResult(splashAds: Map<String, TTSphObject>) {
                val splashAd = splashAds[ad.codeId]
                if (splashAd == null) {
                    splash.fail()
                    return
                }
                ad.isSelfRendered = true
                AdLogger.log(AdConfigHolder.AdSdkHolder.get().context, "bu_splash", "头条请求成功_${ad.slotKey}")
                // The SDK's show becomes onAdSelected and its click becomes onAdShow, as
                // AdSplashView's listener names them; skip and time over both end through finish,
                // which uploads a kept screen when the ad asks for it.
                splashAd.setSplashInteractionListener(object : TTSphObject.SplashInteractionListener {
                    override fun onAdShow(view: View, type: Int) {
                        ad.recordExposure(splash)
                        splash.stateListener?.onAdSelected(ad)
                    }

                    override fun onAdClicked(view: View, type: Int) {
                        ad.recordClick(splash)
                        splash.stateListener?.onAdShow(ad)
                    }

                    override fun onAdSkip() = splash.finish()

                    override fun onAdTimeOver() = splash.finish()
                })
                splash.removeAllViews()
                splash.addView(splashAd.splashView, ViewGroup.LayoutParams(width, height))
            }
        })
        return true
    }
}
