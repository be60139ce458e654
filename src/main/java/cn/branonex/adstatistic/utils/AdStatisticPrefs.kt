/*
 * Stores the ad-statistic values in one private SharedPreferences file, opened from the given
 * context or by default from AdStatistic.application. Writes use apply, so they reach memory at
 * once and disk later. A saved server config hides the default one, and saveAdIds holds the four
 * position ids that the getters return.
 */
package cn.branonex.adstatistic.utils

import android.content.Context
import android.content.SharedPreferences
import cn.branonex.adstatistic.AdStatistic

/**
 * The ad-statistic settings: the session value, the ad-id config (from the server, else the default one
 * from the app) and the four ad position ids that it sets.
 */
object AdStatisticPrefs {

    private const val NAME = "ad_statistic"
    private const val DAY = 24 * 60 * 60 * 1000L

    /**
     * Kept in memory only, so it is true again in each new process.
     */
    var isLaunchReportEnabled = true

    private fun prefs(context: Context = AdStatistic.application): SharedPreferences =
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    fun getSavedDefaultAdConfig(): String? = prefs().getString("default_config", null)

    fun setSavedDefaultAdConfig(value: String) {
        prefs().edit().putString("default_config", value).apply()
    }

    fun getCakeKey(context: Context): String? = prefs(context).getString("cake_key", null)

    fun saveCakeKey(context: Context, value: String) {
        prefs(context).edit().putString("cake_key", value).apply()
    }

    fun saveConfig(json: String) {
        prefs().edit().putString("config", json).apply()
    }

    /**
     * The server config wins; the saved default is used only while no server config is stored.
     */
    fun getConfigJson(): String? = prefs().getString("config", null) ?: getSavedDefaultAdConfig()

    /**
     * The day of use, 1 on the day of the first call.
     */
    fun getDayBased(): Int {
        // 0 means not yet stored; the first call stores the current time.
        var first = prefs().getLong("first_day", 0L)
        if (first == 0L) {
            first = System.currentTimeMillis()
            prefs().edit().putLong("first_day", first).apply()
        }
        // Whole days since that time, plus one: 36 hours after the first call gives 36 / 24 = 1,
        // so day 2.
        return ((System.currentTimeMillis() - first) / DAY).toInt() + 1
    }

    fun saveAdIds(video: String?, splash: String?, popup: String?, interstitial: String?) {
        // A null id removes its key, and its getter then returns an empty string.
        prefs().edit()
            .putString("video_id", video)
            .putString("splash_id", splash)
            .putString("popup_id", popup)
            .putString("interstitial_id", interstitial)
            .apply()
    }

    fun getVideoId(): String = prefs().getString("video_id", null) ?: ""

    fun getPopupId(): String = prefs().getString("popup_id", null) ?: ""

    fun getSplashId(): String = prefs().getString("splash_id", null) ?: ""

    fun getInterstitialId(): String = prefs().getString("interstitial_id", null) ?: ""
}
