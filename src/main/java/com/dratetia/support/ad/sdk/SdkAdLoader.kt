/*
 * Maps the ad server's SDK id to the matching SdkAdData subclass, built from the zone id, the item
 * and its SDK response.
 */
package com.dratetia.support.ad.sdk

import com.dratetia.support.ad.baidu.BaiduAdData
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.AdLoader
import com.dratetia.support.ad.gdt.data.GDTAdData
import com.dratetia.support.ad.ks.data.KsAdData
import com.dratetia.support.ad.model.AdItem
import com.dratetia.support.ad.pangolin.data.PangolinAdData

/**
 * Turns an ad-server reply that names an SDK (sdkResponse.sdkId) into that SDK's ad data; any
 * other reply is left to the next loader.
 */
class SdkAdLoader : AdLoader {
    override fun load(id: String, adInfo: AdItem): AdData? {
        // An item without an SDK response, or with an id not in the companion's list, gives null;
        // an sdkId of 2, for example, gives PangolinAdData.
        val response = adInfo.sdkResponse ?: return null
        return when (response.sdkId) {
            GDT -> GDTAdData(id, adInfo, response)
            PANGOLIN -> PangolinAdData(id, adInfo, response)
            BAIDU -> BaiduAdData(id, adInfo, response)
            KS -> KsAdData(id, adInfo, response)
            else -> null
        }
    }

    companion object {
        const val GDT = 1
        const val PANGOLIN = 2
        const val BAIDU = 3
        const val KS = 4
    }
}
