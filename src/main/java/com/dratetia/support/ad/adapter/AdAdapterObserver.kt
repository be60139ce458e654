package com.dratetia.support.ad.adapter

/**
 * 广告适配器的观察者
 */
interface AdAdapterObserver {

}
