/*
 * Single-method callback that receives its results as a map keyed by string.
 */
package com.dratetia.support.ad.ks.data.callback

interface MapCallback<T> {
    fun onResult(map: Map<String, T>)
}
