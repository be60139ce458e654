/*
 * Holds a supplier's creative for an aggregated ad, reached through AdItem or SdkResponse. Besides
 * display fields, it holds several URL lists, script strings, a deep link and a pair of macro
 * tags. All of these are written only by Gson and stay null when their key is absent.
 */
package com.dratetia.support.ad.model

/**
 * 聚合广告返回对象
 *
 * @property avatar String? 头像
 */
class SupplierAdvert {
    var advertId: String? = null
        private set
    var dspId: Int? = null
        private set
    var nickname: String? = null
        private set
    var adLogo: String? = null
        private set
    /**
     * Each URL list is null rather than empty when its key is missing, so callers must null-check
     * before iterating.
     */
    var showUrls: List<String>? = null
        private set
    var imgUrls: List<String>? = null
        private set
    var playUrls: List<String>? = null
        private set
    var clickUrls: List<String>? = null
        private set
    var actionDesc: String? = null
        private set
    var packageName: String? = null
        private set
    /**
     * jscriptType, jscript and jscript2 are independent fields, and nothing here ties the type to
     * either script.
     */
    var jscriptType: Int? = null
        private set
    var jscript: String? = null
        private set
    var jscript2: String? = null
        private set
    var instUrls: List<String>? = null
        private set
    var dwsUrls: List<String>? = null
        private set
    var dweUrls: List<String>? = null
        private set
    var deepLink: String? = null
        private set
    var dplinkUrls: List<String>? = null
        private set
    var dplinkTryUrls: List<String>? = null
        private set

    /**
     * 闭合宏
     * 表示字符串的结束
     */
    var macroCloseTag: String? = null
        private set

    /**
     * 闭合宏
     * 表示字符串的开始
     */
    var macroOpenTag: String? = null
        private set
    var imgURL: String? = null
        private set
    var render: Int? = null
        private set
    var closeWait: Int? = null
        private set
    var displayType: String? = null
        private set
    var extraTitle: String? = null
        private set
    var extraLogo: String? = null
        private set
    var avatar: String? = null
        private set
}
