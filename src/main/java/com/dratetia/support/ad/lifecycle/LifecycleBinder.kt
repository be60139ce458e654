/*
 * Relays the lifecycle events of one LifecycleOwner at a time to an AdLifecycle callback through a
 * single observer. attach moves the observer to a new owner, detach removes it, and the state
 * checks read the current owner.
 */
package com.dratetia.support.ad.lifecycle

import androidx.lifecycle.GenericLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.dratetia.support.ad.utils.AdLogger

/**
 * 生命周期绑定器
 */
class LifecycleBinder(private val callback: AdLifecycle) {

    private var owner: LifecycleOwner? = null

    private val observer = GenericLifecycleObserver { _, event ->
        AdLogger.d("lifecycle state: ${event.name}")
        when (event) {
            Lifecycle.Event.ON_CREATE -> callback.onCreate()
            Lifecycle.Event.ON_START -> callback.onStart()
            Lifecycle.Event.ON_RESUME -> callback.onLifecycleResume()
            Lifecycle.Event.ON_PAUSE -> callback.onLifecyclePause()
            Lifecycle.Event.ON_STOP -> callback.onStop()
            Lifecycle.Event.ON_DESTROY -> callback.onDestroy()
            Lifecycle.Event.ON_ANY -> callback.onAny()
            else -> {
            }
        }
    }

    fun isAttached(): Boolean {
        return owner != null
    }

    fun attach(owner: LifecycleOwner) {
        // Attaching the current owner again does nothing, so the observer is not added twice; a
        // new owner first drops the old one.
        if (this.owner != owner) {
            detach()
            owner.lifecycle.addObserver(observer)
            this.owner = owner
        }
    }

    fun detach() {
        owner?.lifecycle?.removeObserver(observer)
        owner = null
    }

    fun isAtLeast(state: Lifecycle.State): Boolean {
        // Returns false while detached, whatever state is asked for.
        return owner?.lifecycle?.currentState?.isAtLeast(state) ?: false
    }
}
