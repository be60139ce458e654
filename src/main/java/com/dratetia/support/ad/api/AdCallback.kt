/*
 * Receives an ad link request's outcome: parsed data, or a bare failure.
 */
package com.dratetia.support.ad.api

import com.dratetia.support.ad.model.GDTOpenUrlData

/**
 * 广告链接请求的回调
 */
interface AdCallback {

    fun onSuccess(data: GDTOpenUrlData)

    fun onFailure()
}
