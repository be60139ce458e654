/*
 * A null or empty list gives ""; ["1", "2"] gives "1,2".
 */
package com.dratetia.support.ad.utils

object ZoneUtils {
    /** The zone ids of a preload item as stored in resource_index. */
    @JvmStatic
    fun join(ids: List<String>?): String = ids.orEmpty().joinToString(",")
}
