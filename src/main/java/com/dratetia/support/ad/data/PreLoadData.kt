/*
 * Immutable record of one preload resource, with its checksum, expiry, file type and path.
 */
package com.dratetia.support.ad.data

data class PreLoadData(
        val key: String,
        val resourceUrl: String,
        val md5: String,
        val expiredTime: Long,
        val fileType: FileType,
        val zoneIds: String,
        val path: String
)
