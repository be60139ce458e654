/*
 * Stands in as a LifecycleAdView that never holds an ad: currentAd always reads null, and the
 * resume and pause hooks do nothing.
 */
package com.dratetia.support.ad.view

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import com.dratetia.support.ad.data.AdData

/**
 * JvmOverloads generates the one-, two- and three-argument View constructors that layout inflation
 * needs.
 */
internal class PlaceholderAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0) : LifecycleAdView(context, attrs, defStyleAttr) {

    override val currentAd: AdData?
        get() = null

    override fun onResume() {
    }

    override fun onPause() {
    }

}
