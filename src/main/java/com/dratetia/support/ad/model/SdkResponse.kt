/*
 * One aggregated ad result from AdItem.sdkResponse or sdkResponse2. Fields stay null unless the
 * decoded JSON supplies them, with creative details nested in supplierAdvert.
 */
package com.dratetia.support.ad.model

/**
 * 聚合广告返回对象
 */
class SdkResponse {
    var reportShowPercent: String? = null
        private set
    var sdkId: Int? = null
        private set
    var sdkScreenShot: Int? = null
        private set
    var userAgent: String? = null
        private set
    var imgURL: String? = null
        private set
    var showURL: String? = null
        private set
    var sdkExt: String? = null
        private set
    var supplierAdvert: SupplierAdvert? = null
        private set
}
