/*
 * Runs background tasks on one shared pool of four threads; extra tasks wait in the pool's
 * unbounded queue.
 */
package com.dratetia.support.ad.utils

import java.util.concurrent.Executors

/** The ad SDK's worker threads (loads, downloads, reports). */
object AdExecutor {
    private val pool = Executors.newFixedThreadPool(4)

    @JvmStatic
    fun execute(task: Runnable) = pool.execute(task)
}
