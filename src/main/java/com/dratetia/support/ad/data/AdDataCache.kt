package com.dratetia.support.ad.data

/**
 * Ad 缓存
 */

object AdDataCache{

    private val primaryCache: HashMap<String, AdData> = HashMap()
    private val secondaryCache: HashMap<String, AdData> = HashMap()
    private val tempCache: HashMap<String, AdData> = HashMap()
    private val lock = Any()
    private val spareLock = Any()
    /**
     * Overwrites in primaryCache only if the id is already there. Any new id goes into
     * secondaryCache.
     */
    fun put(id: String,  adData: AdData){
        synchronized(lock) {
                if(primaryCache.containsKey(id)){
                    primaryCache[id] = adData
                }else{
                    secondaryCache[id] = adData
                }
        }
    }

    operator fun get(id: String): AdData?{
        synchronized(lock) {
            // If an id is in both maps, secondaryCache wins. Reads take the same lock as put.
            return (if(secondaryCache.containsKey(id)) secondaryCache else primaryCache)[id]
        }
    }
}
