/*
 * Holds the ad-id config as mutable properties that all start null; each Config pairs a day number
 * with a Pos of four ids.
 */
package cn.branonex.adstatistic.model

/**
 * The ad-id config: tiers by day, each with the four ad position ids.
 */
class AdDataModel {
    var allConfig: List<Config>? = null

    class Config {
        var day: Int? = null
        var pos: Pos? = null
    }

    class Pos {
        var video: String? = null
        var splash: String? = null
        var popup: String? = null
        var interstitial: String? = null
    }
}
