/*
 * An abstract ad view that loads ads for its ids through AdLoadManager, acting as both the
 * container and the load observer. It also holds a countdown whose finish is handed to subclasses
 * with an id. On stop, the countdown is destroyed and container tasks tied to this view are
 * cancelled.
 */
package com.dratetia.support.ad.view

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.load.AdLoadManager
import com.dratetia.support.ad.load.LoadObserver
import com.dratetia.support.ad.load.LoadStrategy
import com.dratetia.support.ad.utils.CountDownManager

abstract class CountDownAdView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyleAttr: Int = 0
) : LifecycleAdView(context, attrs, defStyleAttr), LoadObserver {
    var forceShow: Boolean = false
    var loadStrategy: LoadStrategy = LoadStrategy.ContainerTask
    abstract var ids: Array<String>

    protected val ads: MutableList<AdData> = mutableListOf()
    /**
     * Built on first use without synchronization. If onStop runs before any other use, it creates
     * the manager only to destroy it.
     */
    protected val counter: CountDownManager by lazy(LazyThreadSafetyMode.NONE) { CountDownManager(this::onCountDownFinished) }

    protected abstract fun onCountDownFinished(id: String)

    override fun onStop() {
        super.onStop()
        // super.onStop() runs first, so the screen detector is detached before the countdown and
        // load tasks are dropped.
        counter.destroy()
        AdLoadManager.cancelContainerTasks(this@CountDownAdView)
    }

    open fun loadAds() {
        AdLoadManager.load(ids, loadStrategy, false, forceShow, this@CountDownAdView, this)
    }

    /**
     * Same call as loadAds, but with the given ids instead of the ids property.
     */
    fun loadAdsByIds(ids: Array<String>) {
        AdLoadManager.load(ids, loadStrategy, false, forceShow, this@CountDownAdView, this)
    }
}
