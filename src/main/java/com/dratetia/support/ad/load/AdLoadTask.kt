/*
 * Fetches ad data for a batch of ids in one synchronous network request and turns each returned
 * entry into ads through an AdLoaderChain. It caches those ads in AdDataCache and posts a single
 * outcome to its observer on the main handler. AdLoadManager runs the task on AdExecutor and
 * supplies completeAction, which run calls on the worker thread after posting.
 */
package com.dratetia.support.ad.load

import com.dratetia.support.ad.AdConfigHolder
import com.dratetia.support.ad.api.AdApi
import com.dratetia.support.ad.cache.ResourceManager
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.AdDataCache
import com.dratetia.support.ad.data.AdLoaderChain
import com.dratetia.support.ad.data.DefaultAdInfo
import com.dratetia.support.ad.data.OrderAdInfo
import com.dratetia.support.ad.stat.AdStat
import com.dratetia.support.ad.utils.AdLogger
import com.dratetia.support.ad.utils.AdParams
import com.dratetia.support.ad.utils.AdPrefs
import com.dratetia.support.cldata.CLData
import com.dratetia.support.ad.utils.AdUtils
import com.dratetia.support.ad.utils.TimeFormatter

class AdLoadTask(
  private val ids: Array<String>,
  private val useCache: Boolean,
  private val preload: Boolean,
  var observer: LoadObserver?,
  private val completeAction: (AdLoadTask) -> Unit
) : Runnable {

  private val loaderChain = AdLoaderChain()

  fun clearObserver() {
    observer = null
  }

  override fun run() {
    // ids must be non-empty, because ids[0] is read here, outside the try block.
    AdLogger.d("startLoadAd: ${ids[0]}")
    val success = ArrayList<AdData>()
    val failed = ArrayList<String>()

    try {
      val preloadedKeys = ResourceManager.loadPreloadedKeys(*ids)
      AdStat.onEvent(AdConfigHolder.AdSdkHolder.instance.context(), eventName, "请求星河服务端_${ids[0]}")
      val start = System.currentTimeMillis()
      val response = CLData.create(AdApi::class.java).getSupplierMessages(AdParams.userAgent(), AdParams.buildParams(), AdUtils.join(ids), preloadedKeys).execute().body()
      // A non-zero code is only recorded as a stat event; non-empty data is still processed.
      if (response != null && response.code != 0) {
        AdStat.onEvent(AdConfigHolder.AdSdkHolder.instance.context(), eventName, "返回错误code:${response.code}_${ids[0]}")
      }

      if (response != null && response.data?.isNotEmpty() == true) {

        AdStat.onEvent(AdConfigHolder.AdSdkHolder.instance.context(), eventName, "返回成功_${ids[0]}_${TimeFormatter.format(AdStat.costTime(start))}")

        val preloadInfo = response.oob
        if (preloadInfo != null && preloadInfo.preload != null) {
          ResourceManager.preload(preloadInfo.preload)
        }

        val cookies = response.oob?.cookie
        if (cookies != null) {
          AdPrefs.setCookie(cookies)
        }

        response.data?.let {
          // For each entry, an empty chain result fails the id. A single non-default result is
          // cached and succeeds. Several results are cached by their first and wrapped in an
          // OrderAdInfo. A single DefaultAdInfo or a null value lands in neither list. Example:
          // {a:[x], b:[], c:[y, z]} gives success [x, OrderAdInfo(y, z)] and failed [b].
          for ((key, value) in it) {
            if (value != null) {
              val result = loaderChain.loadAll(key, value)
              if (result.isEmpty()) {
                failed.add(key)
                continue
              }
              if (result.size == 1 && result[0] !is DefaultAdInfo) {
                AdDataCache.put(key, result[0])
                success.add(result[0])
                continue
              }
              if (result.size > 1) {
                AdDataCache.put(key, result[0])
                val adInfo = OrderAdInfo(result)
                adInfo.sourceId = result[0].sourceId
                success.add(adInfo)
                continue
              }
            }
          }
        }
      } else {
        AdStat.onEvent(AdConfigHolder.AdSdkHolder.instance.context(), eventName, "返回数据结构不对_${ids[0]}")
      }
    } catch (e: Exception) {
      AdLogger.e("", e)
      // A request that threw fails for every id it asked for.
      failed.addAll(ids.filter { it !in failed })
    }

    // One callback is posted, and success wins: when any ad succeeded, failed ids are not
    // reported. With neither, for example a null response or empty data, onLoadEmpty is posted.
    if (success.isNotEmpty()) {
      AdUtils.mainHandler().post {
        observer?.onLoadSuccessful(success)
        // Nulling after the callback means the task reports at most once. The field is read when
        // the post runs, which is what lets cancelContainerTasks silence it.
        observer = null
      }
    } else if (failed.isNotEmpty()) {
      AdUtils.mainHandler().post {
        observer?.onLoadFailed(failed.toTypedArray(), null, null)
        observer = null
      }
    } else {
      AdUtils.mainHandler().post {
        observer?.onLoadEmpty()
        observer = null
      }
    }

    // Runs on the worker thread, usually before the posted callback has executed.
    completeAction(this)
  }

  companion object {
    private const val eventName = "ads_dratetia_event"
  }
}
