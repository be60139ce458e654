/*
 * Adds an onBind and onUnbind pair to AdTemplate, while bind itself stays abstract.
 */
package com.dratetia.support.ad.view.template

import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.view.LifecycleAdView

abstract class BindableAdTemplate : AdTemplate() {

    abstract fun onBind(container: LifecycleAdView, data: AdData)

    abstract fun onUnbind(container: LifecycleAdView, data: AdData)

}
