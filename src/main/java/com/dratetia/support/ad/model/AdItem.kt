/*
 * Holds one ad entry decoded by Gson, stored as a value of JsonAdInfo.data. Every property starts
 * null and has a private setter, so values arrive only through Gson's reflective field writes. The
 * exceptions are sdkResponse and sdkResponse2, which callers may also reassign.
 */
package com.dratetia.support.ad.model

import com.google.gson.annotations.SerializedName

/**
 *
 * @property key String?
 * @property type String?
 * @property status Int?
 * @property message String?
 * @property openURL String?
 * @property showURL String?
 * @property imgURL String?
 * @property userAgent String?
 * @property iconImgURL String?
 * @property sdkResponse2 List<SdkResponse>?
 */
class AdItem {
    var key: String? = null
        private set
    var type: String? = null
        private set
    var status: Int? = null
        private set
    var message: String? = null
        private set
    var name: String? = null
        private set
    var title: String? = null
        private set
    var text: String? = null
        private set
    var imgURL: String? = null
        private set
    var videoURL: String? = null
        private set
    var openURL: String? = null
        private set
    /**
     * Gson matches JSON keys case-sensitively, so openUrl and openURL bind to different keys, and
     * one may be null while the other is set.
     */
    var openUrl: String? = null
        private set
    var openURLType: String? = null
        private set
    var showURL: String? = null
        private set
    /**
     * Separate from imgURL for the same reason.
     */
    var imgUrl: String? = null
        private set
    var imgWidth: Int? = null
        private set
    var imgHeight: Int? = null
        private set
    var imgType: Int? = null
        private set
    var reportShowPercent: String? = null
        private set
    var iconImgURL: String? = null
        private set
    var userAgent: String? = null
        private set
    var jscript2: String? = null
        private set

    @SerializedName("ad_source_mark")
    var sourceMark: String? = null
        private set

    /**
     * Decoded from the zoneid key as an Int, so a non-numeric value there makes Gson fail the
     * whole parse.
     */
    @SerializedName("zoneid")
    var zoneId: Int? = null
        private set

    /**
     * 聚合广告返回数据
     */
    var supplierAdvert: SupplierAdvert? = null
        private set
    var sdkResponse: SdkResponse? = null
    var sdkResponse2: List<SdkResponse>? = null
}
