/*
 * Receives ZoneAdCache results by zone id: failure, click, or success with the ad type and
 * measured size.
 */
package com.dratetia.support.ad.business.cacheutils

interface ZoneAdCallback {
    fun fail(zoneId: String?)
    fun onClick(zoneId: String?)
    fun success(
        zoneId: String?,
        adType: Int,
        size: Pair<Int, Int>
    )
}
