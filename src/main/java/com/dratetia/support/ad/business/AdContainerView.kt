/*
 * Shows one ad group view at a time, rebuilding it on each loadAds call and handing it every
 * template renderer collected so far. Renderers come from addProvider or the two factory setters,
 * and the factory setters only fill the list while it is still empty. Renderers therefore need to
 * be added before loadAds for the new group to receive them. clearAds releases the keyed views and
 * the current group.
 */
package com.dratetia.support.ad.business

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.AttrRes
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.dratetia.support.ad.business.factory.ProviderFactory
import com.dratetia.support.ad.view.AdGroupView
import com.dratetia.support.ad.view.AdStateListener
import com.dratetia.support.ad.view.template.AdTemplate

/**
 * 广告容器
 */
class AdContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Holds the group from the latest loadAds. clearAds releases it but keeps the reference, so
     * currentAdType still reads from it.
     */
    private var currentView: AdGroupView? = null
    /**
     * Ordered and duplicate-free, and passed to every new group in loadAds.
     */
    private val providers: MutableList<AdTemplate> = mutableListOf()

    fun loadAds(
        lifecycleOwner: LifecycleOwner,
        adIds: Array<String>,
        stateListener: AdStateListener?
    ): AdGroupView? {
        visibility = VISIBLE
        // Drops the previous group first, so after this call the container holds exactly one
        // child.
        removeAllViews()
        currentView = AdGroupView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Only renderers present at this moment reach the group. Later addProvider calls
            // affect only the next loadAds.
            providers.forEach {
                addProvider(it)
            }
            // A null listener leaves the group's own listener untouched.
            stateListener?.let {
                this.stateListener = it
            }
            forceShow = true
            bindLifecycle(lifecycleOwner)
            ids = adIds
            visibility = VISIBLE
        }.also {
            addView(it)
        }
        return currentView
    }

    val hasProvider: Boolean
        get() = providers.isNotEmpty()

    /**
     * 添加广告样式渲染器
     */
    fun addProvider(templateProvider: AdTemplate) {
        // contains uses equals, so an equal renderer is ignored and the list keeps first-insertion
        // order.
        if (!providers.contains(templateProvider)) {
            providers.add(templateProvider)
        }
    }

    private val viewsByKey = mutableMapOf<String, AdGroupView>()
    private val dataObserver: RecyclerView.AdapterDataObserver =
        object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                for ((_, value) in viewsByKey) {
                    value.release()
                }
                viewsByKey.clear()
            }
        }

    fun clearAds() {
        for ((_, value) in viewsByKey) {
            value.release()
        }
        viewsByKey.clear()
        currentView?.release()
    }

    /**
     * Returns -1 until loadAds has created a group.
     */
    val currentAdType: Int
        get() = currentView?.adType ?: -1

    fun setTypeProviders(type: Int) {
        // Factory renderers are added only when the list is empty. For example,
        // setTypeProviders(1) followed by setTypeProviders(2) keeps only type 1's renderers.
        if (!hasProvider) {
            ProviderFactory.getProviders(type).forEach {
                addProvider(it)
            }
        }
    }

    /**
     * Same empty-list guard as setTypeProviders, with the width passed on to the factory.
     */
    fun addTypeProviders(type: Int, adWidth: Int) {
        if (!hasProvider) {
            ProviderFactory.getProvidersWithWidth(type, adWidth).forEach {
                addProvider(it)
            }
        }
    }
}
