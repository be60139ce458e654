package com.dratetia.support.ad.model

/**
 *
 * @property ret Int
 * @property data GDTOpenUrlData?
 */
data class GDTOpenUrlResult(var ret: Int = 0, val data: GDTOpenUrlData?)
