/*
 * Callbacks for ad loading, showing, hiding, selection, dismissal and completion.
 */
package com.dratetia.support.ad.view

import com.dratetia.support.ad.data.AdData

interface AdStateListener {
    fun onAdsLoaded()
    fun onAdsUnavailable()
    fun onAdShow(ad: AdData)
    fun onAdHide()
    fun onAdSelected(ad: AdData)
    fun onAdDismissed()
    fun onAdCompleted()
}
