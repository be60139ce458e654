/*
 * Base contract for an ad layout: a template names its layout, says through canBind which AdData
 * it accepts, and fills a LifecycleAdView in bind. Every other hook is a no-op by default.
 */
package com.dratetia.support.ad.view.template

import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.view.LifecycleAdView

abstract class AdTemplate {

    abstract val layoutRes: Int

    abstract fun canBind(data: AdData): Boolean

    abstract fun bind(container: LifecycleAdView, data: AdData)

    /**
     * Starts at -1 and is internal, so only this module assigns a real position.
     */
    internal var index = -1

    internal var onShow: (() -> Unit)? = null

    internal var onClick: (() -> Unit)? = null

    // 以下回调默认为空实现，子类按需覆写
    open fun onRelease() {
    }

    open fun onRecycle() {
    }

    open fun onReset() {
    }

    open fun onAttach() {
    }

    open fun onDetach() {
    }

    open fun onShowItem() {
    }

    open fun onHideItem() {
    }

    companion object

}
