/*
 * Records ad events by type and decides when to upload them. submit runs a DispatchTask on the
 * thread pool, and the task stores an AnalyticsEvent whose id is read from prefs for that ad kind.
 * handleType then flushes at once, or waits until ten events are stored. applyConfig takes ad ids
 * from the config that StatisticApi saved after an upload and writes them to prefs, where the id
 * getters read them.
 */
package cn.branonex.adstatistic.event

import android.os.AsyncTask
import android.util.Log
import cn.branonex.adstatistic.AdStatistic
import cn.branonex.adstatistic.api.StatisticApi
import cn.branonex.adstatistic.db.AdEventDbUtils
import cn.branonex.adstatistic.model.AdDataModel
import cn.branonex.adstatistic.model.AnalyticsEvent
import cn.branonex.adstatistic.utils.AdStatisticPrefs
import com.google.gson.Gson

object EventDispatcher {

    private val gson = Gson()

    /**
     * Returns at once. Each call gets its own DispatchTask on a shared pool, so events from
     * separate calls are not stored in any guaranteed order.
     */
    fun submit(type: String) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(DispatchTask(type))
    }

    fun flush() {
        StatisticApi.flush()
    }

    private class DispatchTask(private val type: String) : Runnable {
        override fun run() {
            // Type 1 is stored only when launch reporting is enabled, and types 2 and 10 carry no
            // id. The others take the current id for their ad kind, read when the task runs rather
            // than when submit was called. Any other type stores nothing but still reaches
            // handleType.
            when (type) {
                "1" -> {
                    if (AdStatisticPrefs.isLaunchReportEnabled) {
                        AdEventDbUtils.getInstance(AdStatistic.getAppContext()).insert(
                                AnalyticsEvent(type, null, System.currentTimeMillis().toString())
                        )
                    }
                }
                "2", "10" -> {
                    AdEventDbUtils.getInstance(AdStatistic.getAppContext()).insert(
                            AnalyticsEvent(type, null, System.currentTimeMillis().toString())
                    )
                }
                "3", "4", "5" -> {
                    AdEventDbUtils.getInstance(AdStatistic.getAppContext()).insert(
                            AnalyticsEvent(type, videoId, System.currentTimeMillis().toString())
                    )
                }
                "6", "7" -> {
                    AdEventDbUtils.getInstance(AdStatistic.getAppContext()).insert(
                            AnalyticsEvent(type, splashId, System.currentTimeMillis().toString())
                    )
                }
                "8", "9" -> {
                    AdEventDbUtils.getInstance(AdStatistic.getAppContext()).insert(
                            AnalyticsEvent(type, popupId, System.currentTimeMillis().toString())
                    )
                }
                "11", "12" -> {
                    AdEventDbUtils.getInstance(AdStatistic.getAppContext()).insert(
                            AnalyticsEvent(type, interstitialId, System.currentTimeMillis().toString())
                    )
                }
            }
            // Runs even when nothing was inserted; for example, type 1 with launch reporting
            // disabled still triggers a flush.
            handleType(type)
        }
    }

    private fun handleType(type: String) {
        Log.i("AdStatisticEvent", "当前type>>$type")
        // Types 1, 2 and 10 flush right away. Any other type flushes only once at least 10 events
        // are stored: the tenth stored event triggers an upload and the ninth does not.
        when (type) {
            "1",
            "2",
            "10" -> {
                flush()
            }
            else -> {
                val dbUtils = AdEventDbUtils.getInstance(AdStatistic.getAppContext())
                if (dbUtils.count() >= 10) {
                    flush()
                }
            }
        }
    }

    /**
     * Each id getter reads prefs on every access, so ids saved by applyConfig apply to the next
     * event recorded.
     */
    val videoId: String
        get() {
            return AdStatisticPrefs.getVideoId()
        }

    val popupId: String
        get() {
            return AdStatisticPrefs.getPopupId()
        }

    val splashId: String
        get() {
            return AdStatisticPrefs.getSplashId()
        }

    val interstitialId: String
        get() {
            return AdStatisticPrefs.getInterstitialId()
        }

    fun applyConfig() {
        // Reads the JSON saved by StatisticApi.saveConfig; a missing or blank value leaves the
        // stored ad ids unchanged.
        val configJson = AdStatisticPrefs.getConfigJson()
        if (configJson.isNullOrBlank()) {
            return
        }
        val model = gson.fromJson(configJson, AdDataModel::class.java)
        val dayBased = AdStatisticPrefs.getDayBased()
        model?.allConfig?.forEach {
            val day = it.day
            // Entries are checked in list order, and only the first whose day is at least dayBased
            // has its ids saved. For example, with dayBased 3 and days 1, 5, 7, the day 5 entry
            // wins. Entries with a null day are skipped.
            if (day != null && dayBased <= day) {
                AdStatisticPrefs.saveAdIds(
                        it.pos?.video,
                        it.pos?.splash,
                        it.pos?.popup,
                        it.pos?.interstitial
                )
                return
            }
        }
    }
}
