/*
 * Status code and message shared by decoded responses such as JsonAdInfo.
 */
package com.dratetia.support.ad.model

open class BaseResponse {
    var code: Int? = null
        private set
    var msg: String? = null
        private set
}
