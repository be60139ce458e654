/*
 * Callbacks for one shown KS reward video, from play start to dismissal.
 */
package com.dratetia.support.ad.ks.data.callback

/** The events of a KS reward video being shown. */
interface RewardListener {
    fun onPlayStart()
    fun onClicked()
    fun onPlayEnd()
    fun onPlayError()
    fun onRewardVerified()
    fun onDismissed()
}
