package com.dratetia.support.ad.lifecycle

/**
 * The lifecycle events that LifecycleBinder forwards to an ad view. onResume and onPause are also
 * the playback hooks of AdPlaybackListener; the lifecycle's resume and pause arrive as onResume2
 * and onPause2.
 */
interface AdLifecycle {
    fun onCreate()
    fun onStart()
    fun onRestart()
    fun onResume()
    fun onPause()
    fun onResume2()
    fun onPause2()
    fun onStop()
    fun onDestroy()
    fun onAny() {}
}
