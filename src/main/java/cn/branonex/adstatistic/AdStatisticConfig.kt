/*
 * Carries the settings passed to AdStatistic.init. The Builder collects them as lateinit fields,
 * and build() copies them into this data class.
 */
package cn.branonex.adstatistic

import android.app.Application

data class AdStatisticConfig(
    val application: Application,
    val deafultAdConfig: String,
    val appChannel: String?,
    val cityCode: String?,
    val latitude: String?,
    val longitude: String?,
    val appVersion: String,
    val appName: String,
    val appId: String
) {

    /**
     * Calls the channel, city and coordinate lambdas once, so their values are fixed at build
     * time. Any Builder field left unset makes this throw UninitializedPropertyAccessException.
     */
    private constructor(builder: Builder) : this(
        builder.application,
        builder.deafultAdConfig,
        builder.appChannel(),
        builder.cityCode(),
        builder.latitude(),
        builder.longitude(),
        builder.appVersion,
        builder.appName,
        builder.appId
    )

    class Builder {

        lateinit var application: Application

        lateinit var deafultAdConfig: String

        lateinit var appChannel: () -> String?

        lateinit var cityCode: () -> String?

        lateinit var latitude: () -> String?

        lateinit var longitude: () -> String?

        lateinit var appVersion: String

        lateinit var appName: String

        lateinit var appId: String

        fun build(): AdStatisticConfig {
            return AdStatisticConfig(this)
        }

    }
}
