/*
 * Takes any ad with an image URL, fills the splash with a center-cropped ImageView, and reports
 * the show at once.
 */
package com.dratetia.support.ad.view.splash

import android.app.Activity
import android.view.ViewGroup
import android.widget.ImageView
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.climageloader.ImageConfig
import com.dratetia.support.climageloader.ImageLoader

/**
 * Shows an ad by its picture, full size: the impression is reported at once (onAdSelected), a tap
 * is a click (onAdShow). Ads without a picture are left to the next plugin.
 */
class DefaultSplashPlugin : SplashPlugin {

    override fun show(splash: AdSplashView, activity: Activity, ad: AdData): Boolean {
        val url = ad.imageUrl
        // Returning false before touching the splash leaves it as it was for the next plugin.
        if (url.isNullOrEmpty()) return false
        val image = ImageView(activity)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        ImageLoader.displayImage(activity, ImageConfig.Builder().url(url).imageView(image).build())
        image.setOnClickListener {
            // A click reports the click URLs and tells the listener; the link isn't opened here.
            ad.reportStatus(null, null, null, true, null, ad.link, "click")
            splash.stateListener?.onAdShow(ad)
        }
        splash.removeAllViews()
        splash.addView(image, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // bindContainer runs before onAdSelected, without waiting on the image loader's result.
        ad.bindContainer(splash)
        splash.stateListener?.onAdSelected(ad)
        return true
    }
}
