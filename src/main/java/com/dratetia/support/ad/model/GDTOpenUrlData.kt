package com.dratetia.support.ad.model

import com.google.gson.annotations.SerializedName

/**
 * 广点通点击链接地址返回对象
 *
 * @property downloadUrl String 下载地址
 */
data class GDTOpenUrlData(
        /**
         * 点击ID
         */
        @SerializedName("clickid") val clickId: String?,
        /**
         * 下载地址
         */
        @SerializedName("dstlink") val downloadUrl: String?
)
