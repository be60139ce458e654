/*
 * Holds the single process-wide configuration and a test-server flag. init stores the config,
 * restarts the periodic flush, seeds the saved default ad config and then lets EventDispatcher
 * apply it. The application and config accessors throw until init has run, so callers must call
 * init first.
 */
package cn.branonex.adstatistic

import android.app.Application
import cn.branonex.adstatistic.event.EventDispatcher
import cn.branonex.adstatistic.utils.AdStatisticPrefs

object AdStatistic {

    private var currentConfig: AdStatisticConfig? = null

    private var testServer = false

    fun setTestServer(testServer: Boolean) {
        AdStatistic.testServer = testServer
    }

    fun isTestServer(): Boolean {
        return testServer
    }

    fun init(config: AdStatisticConfig) {
        currentConfig = config
        AdStatisticScheduler.scheduleFlush()
        val savedDefaultAdConfig = AdStatisticPrefs.getSavedDefaultAdConfig()
        // Only a null or blank saved value is replaced, so a default from a later init never
        // overwrites one that is already stored.
        if (savedDefaultAdConfig.isNullOrBlank()) {
            AdStatisticPrefs.setSavedDefaultAdConfig(config.deafultAdConfig)
        }
        EventDispatcher.applyConfig()
    }

    internal val application: Application
        get() = currentConfig?.application
            ?: throw NullPointerException("you should init AdStatistic!")

    internal val config: AdStatisticConfig
        get() = currentConfig
            ?: throw NullPointerException("you should init AdStatistic!")

    fun getAppContext(): Application = application

    fun getConfig(): AdStatisticConfig = config

}
