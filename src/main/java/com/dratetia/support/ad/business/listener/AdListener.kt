/*
 * Callbacks for an ad's show, success, failure, close, completion and click.
 */
package com.dratetia.support.ad.business.listener

interface AdListener {
    fun show()
    fun success()
    fun fail()
    fun adClose()
    fun complete()
    fun adClick()
}
