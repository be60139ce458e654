/*
 * Base container that loads several ads for a list of ids and treats the first one as currentAd.
 * Setting ids, from the XML adIds attribute or from code, starts a full load when the lifecycle is
 * active and at least CREATED, and onCreate does the same. A full load replaces the ad list, while
 * later per-id loads merge into it. Both are filtered by ad type before subclasses hear of them
 * through onAdsLoaded, onAdsChanged or onAdsUpdated. Failures are retried by id up to the
 * configured limit, and the view goes GONE when no ads remain.
 */
package com.dratetia.support.ad.view

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import androidx.lifecycle.Lifecycle
import com.dratetia.support.ad.AdConfig
import com.dratetia.support.ad.AdConfigHolder
import com.dratetia.support.ad.R
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.AdType
import com.dratetia.support.ad.lifecycle.AdLifecycle
import com.dratetia.support.ad.utils.AdUtils

/**
 * 广告容器基类
 *
 * @description: 广告容器可以加载多个广告（接口）。同一个位置返回多个广告数据。
 **/
abstract class AdBaseViewGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : CountDownAdView(context, attrs, defStyleAttr), AdLifecycle {

    /**
     * 是否需要执行全部加载。loadAds 时置为 true，全部加载成功后置为 false
     */
    protected var loadingAll: Boolean = true
    var filterAd = false// 是否过滤掉广告

    var autoRefresh = false
    private var lastLoadTime = 0L
    private var retryCount = 0

    override var ids: Array<String> = arrayOf()
        set(value) {
            field = value
            // This setter also runs for the XML adIds during init. If the lifecycle is not yet
            // CREATED at that point, onCreate performs the load instead.
            if (field.isNotEmpty() && isLifecycleActive
                && lifecycleBinder.isAtLeast(Lifecycle.State.CREATED) && !isInEditMode
            ) {
                loadAds()
            }
        }

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.AdBaseViewGroup)
        var scale = ta.getFloat(R.styleable.AdBaseViewGroup_scale, 0.0f)
        this.scale = if (scale < 0F || scale > 1F) 1F else scale

        // Clamps into 0..1, so 1.5 becomes 1 and -0.2 becomes 0; the attribute's default of 0 is
        // kept as it is.
        scale = when {
            scale < 0F -> 0F
            scale > 1F -> 1F
            else -> scale
        }
        this.scale = scale

        filterAd = ta.getBoolean(R.styleable.AdBaseViewGroup_filterAd, false)
        forceShow = ta.getBoolean(R.styleable.AdBaseViewGroup_forceShow, false)
        // Views built from XML get autoRefresh true unless the attribute says otherwise, even
        // though the field starts as false.
        autoRefresh = ta.getBoolean(R.styleable.AdBaseViewGroup_autoRefresh, true)
        val ids = ta.getString(R.styleable.AdBaseViewGroup_adIds)
        if (ids != null) {
            this.ids = AdUtils.splitIds(ids)
        }
        ta.recycle()
    }

    override fun onCreate() {
        super.onCreate()
        if (ids.isNotEmpty()) {
            loadAds()
        }
    }

    override fun loadAds() {
        stateListener?.onAdHide()
        // Setting this before loading makes the next success replace the list rather than merge
        // into it.
        loadingAll = true
        super.loadAds()
    }

    override fun onLifecycleResume() {
        // 全部加载中时忽略
        if (!loading()) {
            // The size is captured before refiltering, so a list that shrank without becoming
            // empty still triggers onAdsChanged.
            val adsSize = ads.size

            // 重新过滤广告：全部被过滤则清空，数量有变化则通知变更
            if (filterAds()) {
                clearAds()
            } else if (adsSize != ads.size) {
                onAdsChanged()
            }
        }
        super.onLifecycleResume()
    }

    private fun loading(): Boolean = loadingAll

    override fun onLifecyclePause() {
        super.onLifecyclePause()
    }

    override fun onResume() {
        // An empty container stays hidden after resume.
        if (ads.isEmpty()) {
            if (visibility == VISIBLE) {
                visibility = GONE
            }
        }
    }

    override fun onPause() {
        counter.pause()
    }

    /**
     * 清空广告并解除生命周期绑定
     */
    open fun clearAds() {
        onPause()
        ads.clear()
        onAdsChanged()
        visibility = GONE
        // After this, the view is GONE, empty and no longer bound to the lifecycle.
        onStop()
        lifecycleBinder.detach()
    }

    override val currentAd: AdData?
        get() = if (ads.isEmpty()) null else ads[0]

    /**
     * 加载成功
     */
    override fun onLoadSuccessful(ad: List<AdData>) {
        val context: Context? = context
        if (context != null && !AdUtils.isActivityFinished(context)) {
            stateListener?.onAdCompleted()

            // The success of a full load (loadAds) replaces the list; later ones merge by id,
            // replacing matches in place and appending new ids, never removing.
            if (loadingAll) {
                /// 第一次全部加载
                ads.clear()
                ads.addAll(ad)

                lastLoadTime = System.currentTimeMillis()
                loadingAll = false

                filterAds()
                onAdsLoaded()
                stateListener?.onAdsLoaded()
                onAdsChanged()

                // The retry budget is reset only after a full load succeeds; per-id successes
                // leave it unchanged.
                retryCount = 0
            } else {
                /// 另外一次，更新接口
                ad.forEach { newAd ->
                    val index = ads.indexOfFirst { oldAd -> oldAd.id == newAd.id }
                    // Matching is by id; for example, ads [a, b] with the result [b', c] become
                    // [a, b', c].
                    if (index < 0) {
                        ads.add(newAd)
                    } else {
                        ads[index] = newAd
                    }
                }

                filterAds()
                onAdsUpdated(ad)
            }

            // Re-evaluates visibility, since currentAd and its visiblePercent may now be
            // different.
            onScreenDetector.check()
        }
    }

    /**
     * 加载失败的回调。在此处会进行重试
     */
    override fun onLoadFailed(ids: Array<String>, message: String?, throwable: Throwable?) {
        val context: Context? = context
        if (context != null && !AdUtils.isActivityFinished(context)) {
            stateListener?.onAdDismissed()

            // Because the test is <=, a limit of 2 allows retries at counts 0, 1 and 2, three in
            // all. A failed full load leaves loadingAll true, so a successful retry still replaces
            // the list.
            if (retryCount <= AdConfig.maxRetryCount()) {
                retryCount++
                loadAdsByIds(ids)
            } else {
                // 重试次数用完且没有广告时隐藏
                if (ads.isEmpty()) {
                    // Ads that are already shown stay visible when a later refresh fails.
                    visibility = GONE
                }
            }
        }
    }

    override fun onLoadEmpty() {
        val context: Context? = context
        if (context != null && !AdUtils.isActivityFinished(context)) {
            stateListener?.onAdsUnavailable()
            if (ads.isEmpty()) visibility = GONE
        }
    }

    override fun onCountDownFinished(id: String) {
        // Each finished countdown reloads only its own id, and that result merges into the list
        // unless a full load is still pending.
        if (autoRefresh) {
            loadAdsByIds(arrayOf(id))
        }
    }

    /**
     * 过滤广告，返回过滤后是否为空
     */
    protected open fun filterAds(): Boolean {
        // forceShow skips filtering; otherwise entries of type AdType.Ad are dropped when
        // filterAd or the SDK policy says so. Returns true for an already empty list too.
        if (ads.isNotEmpty() && !forceShow) {
            if (filterAd || AdConfigHolder.sdk().filterPolicy().invoke()) {
                val it = ads.listIterator()
                while (it.hasNext()) {
                    val curAd = it.next()
                    if (curAd.adType == AdType.Ad) {
                        it.remove()
                    }
                }
            }
        }
        return ads.isEmpty()
    }

    /**
     * 用于处理加载完成后的逻辑，如重新布局界面
     */
    protected open fun onAdsLoaded() {}

    /**
     * 广告列表变化后调用，如重新布局界面
     */
    protected open fun onAdsChanged() {}

    /**
     * 用于更新个别接口的广告
     */
    protected open fun onAdsUpdated(adData: List<AdData>) {}

}
