/*
 * Receives the loaded express ads in one call, keyed by code id.
 */
package com.dratetia.support.ad.pangolin.listener

import com.bykv.vk.openvk.TTNtExpressObject

/** The loaded express ads, keyed by code id (empty when none loaded). */
interface ExpressResultCallback {
    fun onResult(expressAds: Map<String, TTNtExpressObject>)
}
