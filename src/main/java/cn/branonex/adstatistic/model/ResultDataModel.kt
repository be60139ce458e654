/*
 * Mutable reply fields, both null until filled; data carries an ad-id config.
 */
package cn.branonex.adstatistic.model

/**
 * The statistics server's reply; code 0 means the events were kept.
 */
class ResultDataModel {
    var code: Int? = null
    var data: AdDataModel? = null
}
