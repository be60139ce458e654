/*
 * Extra response data: resources to preload and a cookie string.
 */
package com.dratetia.support.ad.model

data class OOB(
		/**
		 * 资源列表
		 */
		val preload: List<PreLoadInfo>? = null,

		/**
		 * set-cookie
		 */
		val cookie: String? = null
)
