/*
 * Routes ad load requests by strategy to the local ad cache, to AdLoadTask runs on AdExecutor, or
 * to the cache first with misses forwarded to a task. Tasks are tracked as a list per playback
 * container or as one per observer. Each task's completion callback removes it from the matching
 * map. Cache hits are reported synchronously on the caller's thread, while task results arrive
 * later from the task.
 */
package com.dratetia.support.ad.load

import com.dratetia.support.ad.AdConfigHolder
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.AdDataCache
import com.dratetia.support.ad.utils.AdExecutor
import com.dratetia.support.ad.view.AdPlaybackListener
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

internal object AdLoadManager {

      /**
       * One container can own several tasks at once. Each task removes itself from the list when
       * it completes, on its worker thread, so the lists are safe for concurrent use.
       */
      private val containerTasks = ConcurrentHashMap<AdPlaybackListener, MutableList<AdLoadTask>>()
  /**
   * Holds at most one tracked task per observer; submitting a new task replaces the entry.
   */
  private val observerTasks = ConcurrentHashMap<LoadObserver, AdLoadTask>()

  /**
   * Unlike loadForObserver, this does not consult blockLoad. Container tasks can be silenced later
   * through cancelContainerTasks.
   */
  fun load(
    ids: Array<String>, strategy: LoadStrategy, useCache: Boolean, preload: Boolean,
    adContainer: AdPlaybackListener, observer: LoadObserver
  ) {
    when (strategy) {
      LoadStrategy.CacheOnly -> loadFromCache(ids, observer)
      LoadStrategy.ContainerTask -> submitContainerTask(ids, useCache, preload, adContainer, observer)
      LoadStrategy.ExternalTask -> loadFromCacheThenContainer(ids, useCache, preload, adContainer, observer)
    }
  }

  fun loadForObserver(ids: Array<String>, strategy: LoadStrategy, useCache: Boolean, observer: LoadObserver) {
    when {
      // When loading is blocked, a request that may not use the cache is answered as empty at
      // once, whatever the strategy. On this path preload is always passed as false.
      AdConfigHolder.AdSdkHolder.instance.blockLoad().invoke() && !useCache -> {
        observer.onLoadEmpty()
      }
      strategy == LoadStrategy.CacheOnly -> loadFromCache(ids, observer)
      strategy == LoadStrategy.ContainerTask -> submitObserverTask(ids, observer, useCache, false)
      strategy == LoadStrategy.ExternalTask -> loadCacheThenObserverTask(ids, observer, useCache, false)
    }
  }

  fun cancelContainerTasks(adContainer: AdPlaybackListener) {
    if (containerTasks.containsKey(adContainer)) {
      // Clearing the observer does not stop the task. It keeps running, but its posted callback
      // reads the null observer and reports nothing.
      containerTasks[adContainer]?.forEach { adLoadTask ->  adLoadTask.clearObserver() }
    }
    containerTasks.remove(adContainer)
  }

  /**
   * Splits ids into hits and misses. Both callbacks can fire for one call, and neither fires for
   * an empty ids array. Example: ids [a, b, c] with only a cached gives onLoadSuccessful([adA]),
   * then onLoadFailed([b, c]).
   */
  private fun loadFromCache(ids: Array<String>, observer: LoadObserver) {
    val hitAd = ArrayList<AdData>()
    val failed = ArrayList<String>()
    for (id in ids) {
      val ad = AdDataCache.get(id)
      if (ad != null) {
        hitAd.add(ad)
      } else {
        failed.add(id)
      }
    }
    if (hitAd.isNotEmpty()) {
      observer.onLoadSuccessful(hitAd)
    }
    if (failed.isNotEmpty()) {
      observer.onLoadFailed(failed.toTypedArray(), "not hit cache", null)
    }
  }

  private fun loadFromCacheThenContainer(
    ids: Array<String>, useCache: Boolean, preload: Boolean,
    container: AdPlaybackListener, observer: LoadObserver
  ) {
    val hitAd = ArrayList<AdData>()
    val failed = ArrayList<String>()
    for (id in ids) {
      val ad = AdDataCache.get(id)
      if (ad != null) {
        hitAd.add(ad)
      } else {
        failed.add(id)
      }
    }
    // Hits are delivered now, on the caller's thread, so the observer can receive a second
    // onLoadSuccessful later from the task that handles the misses.
    if (hitAd.isNotEmpty()) {
      observer.onLoadSuccessful(hitAd)
    }
    if (failed.isNotEmpty()) {
      submitContainerTask(failed.toTypedArray(), useCache, preload, container, observer)
    }
  }

  private fun loadCacheThenObserverTask(
    ids: Array<String>, observer: LoadObserver, useCache: Boolean, preload: Boolean
  ) {
    val hitAd = ArrayList<AdData>()
    val failed = ArrayList<String>()
    for (id in ids) {
      val ad = AdDataCache.get(id)
      if (ad != null) {
        hitAd.add(ad)
      } else {
        failed.add(id)
      }
    }
    if (hitAd.isNotEmpty()) {
      observer.onLoadSuccessful(hitAd)
    }
    if (failed.isNotEmpty()) {
      submitObserverTask(failed.toTypedArray(), observer, useCache, preload)
    }
  }

  private fun submitObserverTask(ids: Array<String>, observer: LoadObserver, useCache: Boolean, preload: Boolean) {
    val task = AdLoadTask(ids, useCache, preload, observer, this::removeObserverTask)
    val oldTask = observerTasks[observer]
    if (oldTask != null) {
      // Only the map entry is dropped; the old task keeps its observer and still reports when it
      // finishes.
      removeObserverTask(oldTask)
    }
    observerTasks[observer] = task
    AdExecutor.execute(task)
  }

  private fun submitContainerTask(
    ids: Array<String>, useCache: Boolean, preload: Boolean,
    container: AdPlaybackListener, observer: LoadObserver
  ) {
    val task = AdLoadTask(ids, useCache, preload, observer, this::removeContainerTask)
    // The task is registered before execute so that its completion callback can find it in the
    // list.
    if (containerTasks.containsKey(container)) {
      containerTasks[container]?.add(task)
    } else {
      containerTasks[container] = CopyOnWriteArrayList(listOf(task))
    }
    AdExecutor.execute(task)
  }

  private fun removeObserverTask(task: AdLoadTask) {
    task.observer?.let {
      // The two-argument remove deletes the entry only while it still maps to this task, so an
      // older finished task cannot evict a newer one. The values.remove below covers a task whose
      // observer was already nulled.
      observerTasks.remove(it, task)
    }
    observerTasks.values.remove(task)
  }

  private fun removeContainerTask(task: AdLoadTask) {
    // The task does not know its container, so every list is scanned. Emptied lists stay in the
    // map until cancelContainerTasks removes the key.
    containerTasks.values.forEach { list ->
      list.remove(task)
    }
  }
}
