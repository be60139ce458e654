/*
 * Receives the splash result in one call, keyed by code id.
 */
package com.dratetia.support.ad.pangolin.listener

import com.bykv.vk.openvk.TTSphObject

/** The loaded splash, keyed by code id (empty on error or timeout). */
interface SplashResultCallback {
    fun onResult(splashAds: Map<String, TTSphObject>)
}
