/*
 * Callbacks for one shown Pangolin reward video, from showing to closing.
 */
package com.dratetia.support.ad.pangolin.listener

/** The events of a Pangolin reward video being shown. */
interface RewardVideoCallback {
    fun onShown()
    fun onVideoClicked()
    fun onVideoPlayed()
    fun onVideoFailed()
    fun onRewardVerified()
    fun onClosed()
}
