/*
 * Makes bind a no-op. Subclasses do their binding in bindWithView instead, which also receives a
 * View.
 */
package com.dratetia.support.ad.view.template

import android.view.View
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.view.LifecycleAdView

abstract class ViewAdTemplate : AdTemplate() {

    override fun bind(container: LifecycleAdView, data: AdData) {
    }

    abstract fun bindWithView(container: LifecycleAdView, view: View, data: AdData)

}
