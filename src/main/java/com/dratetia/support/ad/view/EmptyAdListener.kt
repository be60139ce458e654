/*
 * Supplies empty bodies for every AdStateListener callback, so a subclass overrides only the
 * events it needs and inherits silent no-ops for the rest.
 */
package com.dratetia.support.ad.view

import com.dratetia.support.ad.data.AdData

/**
 * 空的广告状态监听器，只覆写自己需要的方法
 */
open class EmptyAdListener : AdStateListener {

    override fun onAdsLoaded() {
    }

    override fun onAdsUnavailable() {
    }

    override fun onAdSelected(data: AdData) {
    }

    override fun onAdShow(data: AdData) {
    }

    override fun onAdHide() {
    }

    override fun onAdDismissed() {
    }

    /**
     * Marked open, not override, so this reset hook is not an AdStateListener member and exists
     * only on this class.
     */
    open fun onAdReset() {
    }

    override fun onAdCompleted() {
    }

}
