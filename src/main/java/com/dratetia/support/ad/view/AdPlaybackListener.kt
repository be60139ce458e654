/*
 * Exposes the shown ad and resume and pause hooks for playback.
 */
package com.dratetia.support.ad.view

import com.dratetia.support.ad.data.AdData

interface AdPlaybackListener {
    val currentAd: AdData?
    fun onResume()
    fun onPause()
}
