/*
 * Counts down on the shared main-thread Handler, keeping the time left across pauses so that
 * resume posts only what remains.
 */
package com.dratetia.support.ad.utils

import android.os.SystemClock

/** A pausable countdown on the main thread that calls onFinish once. */
class CountDown(private val tag: String, delayMs: Long, private val onFinish: () -> Unit) {
    private var remaining = delayMs
    private var startedAt = 0L
    private var running = false
    private val finish = Runnable {
        running = false
        onFinish()
    }

    fun getTag(): String = tag

    fun isPaused(): Boolean = !running

    /** Starts, or goes on with the time that was left at the pause. */
    fun resume() {
        if (running) return
        running = true
        // uptimeMillis is the clock that Handler delays are measured on.
        startedAt = SystemClock.uptimeMillis()
        AdUtils.mainHandler().postDelayed(finish, remaining)
    }

    fun pause() {
        if (!running) return
        running = false
        AdUtils.mainHandler().removeCallbacks(finish)
        // Example: a 5000 ms countdown paused after 2000 ms keeps 3000, which the next resume
        // posts.
        remaining -= SystemClock.uptimeMillis() - startedAt
    }
}
