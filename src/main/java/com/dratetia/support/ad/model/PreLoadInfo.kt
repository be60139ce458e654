/*
 * Describes one resource to preload. The ttl and zoneids keys map to expiredTime and zoneIds, and
 * every field defaults to null.
 */
package com.dratetia.support.ad.model

import com.google.gson.annotations.SerializedName

data class PreLoadInfo(
        val key: String? = null,

        val resourceURL: String? = null,

        val lazy: Int? = null,

        @SerializedName("ttl")
        val expiredTime: Long? = null,

        @SerializedName("zoneids")
        val zoneIds: List<String>? = null,

        val md5: String? = null,

        val fileType: Int? = null
)
