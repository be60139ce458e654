/*
 * Receives the loaded reward videos in one call, keyed by slot key.
 */
package com.dratetia.support.ad.pangolin.listener

import com.bykv.vk.openvk.TTRdVideoObject

/** The loaded reward videos, keyed by slotKey (empty when none loaded). */
interface MapResultCallback {
    fun onResult(ads: Map<String, TTRdVideoObject>)
}
