/*
 * Chooses how AdLoadManager serves ids: from the cache only, from a network task only, or from the
 * cache first with misses sent to a network task.
 */
package com.dratetia.support.ad.load

sealed class LoadStrategy {
    /*
     * 加载缓存.
     */
    object CacheOnly : LoadStrategy()

    /**
     * 服务端数据回调.
     */
    object ContainerTask : LoadStrategy()

    /**加载缓存 + 服务端数据回调.
     */
    object ExternalTask : LoadStrategy()
}
