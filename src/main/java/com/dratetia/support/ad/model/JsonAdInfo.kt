/*
 * Decoded ad response whose inherited code and msg are excluded from equals.
 */
package com.dratetia.support.ad.model

data class JsonAdInfo(
		/**
		 * 间隔时间
		 */
		val interval: Long? = null,

		val data: Map<String, AdItem>? = null,

		val oob: OOB? = null

) : BaseResponse()
