/*
 * Declares callbacks for GDT ad interaction events: start, complete, error, show, close, click.
 */
package com.dratetia.support.ad.gdt.callback

/**
 * <pre>
 *   Description: 广点通广告交互事件
 *  </pre>
 */
interface GDTAdEventListener {

    fun onStart()

    fun onComplete()

    fun onError(msg: String)

    fun onShow()

    fun onClose()

    fun onClick()
}
