/*
 * Defines what an ad adapter implements: item count, per-position view type, view creation and
 * binding by type, and replacing, appending or reading AdData. Subclasses supply all of these
 * except getItemViewType, which returns 0 unless overridden, and the base keeps a list of
 * registered observers.
 */
package com.dratetia.support.ad.adapter

import android.view.View
import android.view.ViewGroup
import com.dratetia.support.ad.data.AdData

/**
 * 广告 Adapter
 */
abstract class BaseAdAdapter {

    /**
     * Holds each observer at most once, because registerObserver skips one already present.
     */
    private val observers: MutableList<AdAdapterObserver> = ArrayList()

    /**
     * 注册广告回调
     */
    fun registerObserver(observer: AdAdapterObserver) {
        if (!this.observers.contains(observer)) {
            this.observers.add(observer)
        }
    }

    /**
     * 反注册广告回调
     */
    fun unregisterObserver(observer: AdAdapterObserver) {
        this.observers.remove(observer)
    }

    /**
     * 返回广告数据的条目
     */
    abstract fun getItemCount(): Int

    /**
     * 返回广告类型。默认返回 0
     */
    open fun getItemViewType(position: Int): Int = 0

    /**
     * 根据广告类型创建广告视图
     */
    abstract fun createView(parent: ViewGroup, viewType: Int): View

    /**
     * 根据广告类型加载广告数据到视图
     */
    abstract fun bindView(view: View, viewType: Int)

    /**
     * 设置数据源
     */
    abstract fun setData(data: List<AdData>)

    /**
     * 获取指定位置的 AdData
     */
    abstract fun getItem(position: Int): AdData?

    /**
     * 追加数据源
     */
    abstract fun appendData(data: List<AdData>)
}
