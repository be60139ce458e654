/*
 * Reports a load outcome: success with a zone id, or failure with a code.
 */
package com.dratetia.support.ad.business.listener

interface LoadCallback {

    fun success(zoneId: String)

    fun fail(code: Int)

    companion object
}
