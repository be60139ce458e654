/*
 * Declares the callback that receives a loaded list of GDT ad data.
 */
package com.dratetia.support.ad.gdt.callback

import com.dratetia.support.ad.gdt.data.GDTAdData

/**
 * <pre>
 *   Description: 广告加载回调
 *  </pre>
 */
interface AdsLoadCallback {

    fun onAdsLoaded(ads: List<GDTAdData>)
}
