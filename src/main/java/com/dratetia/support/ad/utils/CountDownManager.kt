/*
 * Keeps one CountDown per key in a map and starts, resumes, pauses or cancels them. When a
 * countdown ends, the constructor callback receives its key and the entry is removed, so a later
 * start with that key builds a fresh countdown.
 */
package com.dratetia.support.ad.utils

import com.dratetia.support.ad.AdConfig

class CountDownManager(private var countDownOverAction: (String) -> Unit) {

    private val counters = mutableMapOf<String, CountDown>()

    /// 启动倒计时
    /// 倒计时开始时会根据 key 寻找到对应的倒计时对象（未找到会创建）
    /// 如果已启动，则不会重复启动
    fun start(key: String, delay: Long = AdConfig.countDownDuration()) {
        // If the key already exists, the delay argument is ignored: a paused countdown is resumed
        // as it is, and a running one is left alone.
        var counter = counters[key]
        if (counter != null) {
            if (counter.isPaused()) {
                counter.resume()
                AdLogger.log("count resume: ${counter.getTag()}")
            } else {
                AdLogger.log("is counting: ${counter.getTag()}")
            }
            return
        }

        counter = CountDown(key, delay) {
            // 倒计时结束后回调，并移除该倒计时对象
            countDownOverAction(key)
            counters.remove(key)
        }
        counter.resume()
        counters[key] = counter
        AdLogger.log("count start: $key")
    }

    /// 暂停倒计时
    /// 在暂停时并不会移除成员，只是暂停倒计时对象的循环。
    fun pause() {
        for (item in counters.values) {
            item.pause()
            AdLogger.log("count pause: ${item.getTag()}")
        }
    }

    /// 取消倒计时
    /// 暂停并移除所有倒计时对象
    fun cancel() {
        // The countdowns are paused before the map is cleared, so their finish callbacks never
        // remove entries from the emptied map.
        for (item in counters.values) {
            item.pause()
            AdLogger.log("count cancel: ${item.getTag()}")
        }
        counters.clear()
    }

    /// 销毁倒计时
    fun destroy() {
        cancel()
    }
}
