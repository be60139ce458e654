/*
 * Makes an ad's image clickable; each bindData replaces the click listener with one for the new
 * ad.
 */
package com.dratetia.support.ad.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.widget.FrameLayout
import com.dratetia.support.ad.data.AdData

/**
 * Wraps an ad's image: a click is reported to the ad (its click URLs) and to the container's state
 * listener (onAdShow), and opens the ad's link.
 */
class AdImageWrapperView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    var ad: AdData? = null
        private set

    /** style: the template's look (2 transparent image, 3 big image). */
    fun bindData(style: Int, data: AdData) {
        ad = data
        setOnClickListener {
            data.reportStatus(null, null, null, true, null, data.link, "click")
            // Walks up to the nearest LifecycleAdView ancestor; without one, only the ad itself is
            // told of the click.
            var ancestor = parent
            while (ancestor != null && ancestor !is LifecycleAdView) ancestor = ancestor.parent
            (ancestor as? LifecycleAdView)?.stateListener?.onAdShow(data)
            data.link?.let {
                try {
                    // NEW_TASK lets a non-activity context start the viewer; a failure, such as no
                    // app for the link, is ignored.
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                } catch (e: Exception) {
                }
            }
        }
    }
}
