/*
 * Sealed set of four singleton file types, each with a string key.
 */
package com.dratetia.support.ad.data

sealed class FileType(val key:String) {
    object Type1 : FileType("1")
    object Type2 : FileType("2")
    object Type3 : FileType("3")

    object Type0 : FileType("0")
}
