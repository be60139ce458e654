/*
 * Receives results from AdViewPool: success with the container's measured width and height in dp,
 * failure, click and show events.
 */
package com.dratetia.support.ad.business.cacheutils

import com.dratetia.support.ad.business.AdContainerView
import com.dratetia.support.ad.data.AdData

interface AdViewCallback {
    fun success(view: AdContainerView?, condition: Pair<Int, Int>)
    fun fail(view: AdContainerView?)
    fun onClick(view: AdContainerView?)
    fun onShow(data: AdData?)
}
