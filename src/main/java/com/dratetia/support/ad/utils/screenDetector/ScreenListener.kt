/*
 * Shown and hidden callbacks, both empty by default so either can be skipped.
 */
package com.dratetia.support.ad.utils.screenDetector

/**
 * @description: 显示监听回调
 **/
interface ScreenListener {
    fun onShown() {}
    fun onHidden() {}
}
