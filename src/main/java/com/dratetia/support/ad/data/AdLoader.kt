/*
 * Converts one AdItem into AdData on a worker thread, returning null when it cannot.
 */
package com.dratetia.support.ad.data

import androidx.annotation.WorkerThread
import com.dratetia.support.ad.model.AdItem

/**
 * 广告数据加载机制
 */
interface AdLoader {

    @WorkerThread
    fun load(id: String, adInfo: AdItem): AdData?

}
