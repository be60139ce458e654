/*
 * Extends BaseAdAdapter with private position and visible state, read through the open getPosition
 * and onDetach.
 */
package com.dratetia.support.ad.adapter

/**
 * 单条广告Adapter
 */
abstract class AdItemAdapter : BaseAdAdapter() {

    private var position = 0
    private var visible = false

    open fun getPosition() = position

    open fun onDetach() = visible
}
