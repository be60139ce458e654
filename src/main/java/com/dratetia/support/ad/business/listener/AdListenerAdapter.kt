/*
 * Ad callback base: four handlers are required, while completion, show and loaded do nothing by
 * default.
 */
package com.dratetia.support.ad.business.listener

abstract class AdListenerAdapter {
    var sdkExt: String? = null
    var isSuccess = false
    abstract fun onSuccess()
    abstract fun onError(code: Int)
    abstract fun onClose()
    abstract fun onClick()
    open fun onComplete() {}
    open fun onShow() {}
    open fun onLoaded(){}
}
