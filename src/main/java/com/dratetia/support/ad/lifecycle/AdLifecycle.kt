/*
 * Lifecycle callbacks an ad view implements; every one but onAny must be overridden.
 */
package com.dratetia.support.ad.lifecycle

/**
 * The lifecycle events that LifecycleBinder forwards to an ad view. onResume and onPause are also
 * the playback hooks of AdPlaybackListener; the lifecycle's resume and pause arrive as
 * onLifecycleResume and onLifecyclePause.
 */
interface AdLifecycle {
    fun onCreate()
    fun onStart()
    fun onRestart()
    fun onResume()
    fun onPause()
    fun onLifecycleResume()
    fun onLifecyclePause()
    fun onStop()
    fun onDestroy()
    /**
     * Empty by default, so overriding it is optional.
     */
    fun onAny() {}
}
