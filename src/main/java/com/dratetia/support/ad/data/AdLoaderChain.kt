/*
 * Runs the configured AdLoaders over an AdItem and collects their AdData. The loaders are copied
 * from AdSdkHolder once, at construction. For each response, the first loader returning non-null
 * wins.
 */
package com.dratetia.support.ad.data

import com.dratetia.support.ad.AdConfigHolder
import com.dratetia.support.ad.model.AdItem

/**
 * Ad 加载
 */

class AdLoaderChain {

    private val loaders = mutableListOf<AdLoader>()

    init {
        loaders.addAll(AdConfigHolder.AdSdkHolder.getAdLoaders())
    }

    fun loadAll(id: String, adInfo: AdItem): List<AdData> {
        adInfo.let { data ->
            if (data.sdkResponse2.isNullOrEmpty()) {
                // An empty sdkResponse2 is replaced by a list holding sdkResponse, or stays empty
                // if sdkResponse is null too.
                data.sdkResponse2 = mutableListOf()
                data.sdkResponse?.let {
                    (data.sdkResponse2 as MutableList).add(it)
                }
            }
        }
        val finalList = adInfo.sdkResponse2
        val data = mutableListOf<AdData>()
        if (finalList.isNullOrEmpty()) {
            for (loader in loaders) {
                val adData = loader.load(id, adInfo)
                if (adData != null) {
                    data.add(adData)
                    return data
                }
            }
        } else {
            // Each response is written into adInfo.sdkResponse before the loaders run, mutating
            // the caller's item. Responses that no loader accepts add nothing, so three responses
            // with one rejected give two AdData.
            finalList.forEach({ response ->
                adInfo.sdkResponse = response
                for (loader in loaders) {
                    val adData = loader.load(id, adInfo)
                    if (adData != null) {
                        data.add(adData)
                        break
                    }
                }
            })
        }
        return data
    }
}
