/*
 * Shows mixed ad data as a ViewPager banner that scrolls by itself. The base class hooks
 * onAdsChanged, onAdsLoaded and onAdsUpdated push data into the adapter. onResume then fixes
 * visibility, starts the counter for the current ad and schedules scrollRunnable, which moves one
 * page every scrollInterval ms while more than one ad exists. Each page selection pauses the
 * counter, binds the container where the ad needs it, and restarts the counter with that ad's
 * sourceId. A touch cancels the pending scroll, and releasing it reschedules the scroll with a
 * delay derived from lastPageTime and lastScrollTime.
 */
package com.dratetia.support.ad.business

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.AttrRes
import androidx.lifecycle.Lifecycle
import androidx.viewpager.widget.ViewPager
import com.dratetia.support.ad.business.adapter.MixedAdBannerAdapter
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.CLAdData
import com.dratetia.support.ad.data.OrderAdInfo
import com.dratetia.support.ad.gdt.data.GDTAdData
import com.dratetia.support.ad.pangolin.data.PangolinAdData
import com.dratetia.support.ad.view.AdBannerViewPager
import com.dratetia.support.ad.view.AdBaseViewGroup

class MixedAdBannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : AdBaseViewGroup(context, attrs, defStyleAttr) {
    private val viewPager: AdBannerViewPager

    /**
     * The setter also replaces the pager's adapter, so a new adapter takes effect at once.
     */
    var adapter = MixedAdBannerAdapter(this)
        set(adapter) {
            field = adapter
            viewPager.adapter = field
        }

    /**
     * 广告文案的滚动间隔
     */
    var scrollInterval = 5123L

    /**
     * lastPageTime records the latest page selection. lastScrollTime records the latest
     * resetScrollTimer call, from a touch down or onPause.
     */
    private var lastPageTime = 0L
    private var lastScrollTime = 0L
    private val pageChangeListener: ViewPager.OnPageChangeListener =
        object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // 切换到下一页
                lastPageTime = System.currentTimeMillis()
                // The counter is paused before the visibility check, so a hidden or off-screen
                // banner stays paused.
                counter.pause()
                if (!isOnScreen() || visibility != VISIBLE) {
                    return
                }
                // For the three branches below, binding happens only when viewName is
                // "current_fail_view". For an order ad, only the last entry of orderListData is
                // checked, cast to CLAdData.
                when (val ad = adapter.getAdAt(position)) {
                    is OrderAdInfo -> {
                        // 播放订单模拟的广告
                        val ads = ad.orderListData
                        if (ads != null && ads.isNotEmpty()) {
                            val last = ads[ads.size - 1] as CLAdData
                            if (last.viewName == "current_fail_view") {
                                last.bindContainer(this@MixedAdBannerView)
                            }
                        }
                        counter.start(ad.sourceId)
                    }
                    is PangolinAdData -> {
                        // 播放穿山甲广告
                        if (ad.viewName == "current_fail_view") {
                            ad.bindContainer(this@MixedAdBannerView)
                        }
                        counter.start(ad.sourceId)
                    }
                    is GDTAdData -> {
                        // 播放广点通广告
                        if (ad.viewName == "current_fail_view") {
                            ad.bindContainer(this@MixedAdBannerView)
                        }
                        counter.start(ad.sourceId)
                    }
                    else -> {
                        // Any other ad type is always bound before its counter starts. A null ad
                        // only leaves the counter paused.
                        if (ad != null) {
                            if (ad !is GDTAdData && ad !is PangolinAdData && ad !is OrderAdInfo) {
                                ad.bindContainer(this@MixedAdBannerView)
                            }
                            counter.start(ad.sourceId)
                        }
                    }
                }
            }
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.clad_mixed_banner_view, this)
        viewPager = findViewById(R.id.ad_marquee_viewpager)
        viewPager.adapter = adapter
        viewPager.setViewPagerScrollSpeed(800)
        // ids is read once here, so the pager keeps every page created. With no ids the default
        // limit stays.
        if (ids.isNotEmpty()) {
            viewPager.offscreenPageLimit = ids.size
        }
        viewPager.setTouchListener(object : AdBannerViewPager.TouchListener {
            override fun onTouchDown() {
                // 滚动暂停定时器
                resetScrollTimer()
            }

            override fun onTouchUp() {
                // 滚动恢复定时器
                if (adapter.count > 1) {
                    // 最短要间隔 1000 ms 再滚动
                    scheduleScroll(
                        if (lastScrollTime - lastPageTime >= scrollInterval - 1000) {
                            1000
                        } else {
                            scrollInterval - lastScrollTime + lastPageTime
                        }
                    )
                }
            }

            // A cancelled touch resumes scrolling just like a release.
            override fun onTouchCancel() {
                onTouchUp()
            }
        })
        viewPager.addOnPageChangeListener(pageChangeListener)
    }

    override val currentAd: AdData?
        get() = adapter.getAdAt(viewPager.currentItem)

    override fun onAdsChanged() {
        adapter.setData(ads)
        if (ads.isNotEmpty()) {
            visibility = VISIBLE
            onResume()
        }
    }

    /**
     * Only the first ad is bound here, and only when it is none of the three types that bind
     * themselves on page selection.
     */
    override fun onAdsLoaded() {
        if (ads.isEmpty()) {
            return
        }
        val adData = ads[0]
        if (adData !is GDTAdData && adData !is PangolinAdData && adData !is OrderAdInfo) {
            adData.bindContainer(this)
        }
    }

    override fun onAdsUpdated(adData: List<AdData>) {
        adapter.updateData(adData)
        onResume()
        // A single ad never triggers scrolling, so it is bound here rather than in onPageSelected.
        if (ads.size == 1) {
            val ad = ads[0]
            if (ad !is GDTAdData && ad !is PangolinAdData && ad !is OrderAdInfo) {
                ad.bindContainer(this)
            }
        }
    }

    /**
     * An empty adapter hides the banner. A non-empty one restores it only from GONE, leaving
     * INVISIBLE alone.
     */
    override fun onResume() {
        if (adapter.count == 0) {
            if (visibility == VISIBLE) {
                visibility = GONE
            }
        } else {
            if (visibility == GONE) {
                visibility = VISIBLE
            }
        }
        // The counter starts only when the view is on screen and the lifecycle is at least
        // STARTED. Scheduling does its own lifecycle check.
        if (isOnScreen() && lifecycleBinder.isAtLeast(Lifecycle.State.STARTED)) {
            val ad = currentAd
            if (ad != null) {
                counter.start(ad.sourceId)
            }
        }
        scheduleScroll(scrollInterval)
    }

    override fun onPause() {
        super.onPause()
        resetScrollTimer()
    }

    override fun onStop() {
        super.onStop()
        adapter.release()
    }

    override fun onLifecycleResume() {
        super.onLifecycleResume()
        scheduleScroll(scrollInterval)
    }

    /**
     * Below STARTED this does nothing. Removing the callback first keeps at most one scroll
     * pending. With one ad or none, manual swiping is also turned off.
     */
    private fun scheduleScroll(delay: Long) {
        if (lifecycleBinder.isAtLeast(Lifecycle.State.STARTED)) {
            // 多于一条的广告才滚动
            if (adapter.count > 1) {
                viewPager.setCanScroll(true)
                removeCallbacks(scrollRunnable)
                postDelayed(scrollRunnable, delay)
            } else {
                viewPager.setCanScroll(false)
            }
        }
    }

    /**
     * Reposts itself while more than one ad remains. It hides the banner if the adapter emptied
     * and stops quietly when exactly one ad is left.
     */
    private val scrollRunnable: Runnable = object : Runnable {
        override fun run() {
            scrollToNext()
            if (adapter.count > 1) {
                postDelayed(this, scrollInterval)
            } else if (adapter.count == 0) {
                visibility = GONE
            }
        }
    }

    private fun scrollToNext() {
        if (adapter.count > 1) {
            viewPager.setCurrentItem(viewPager.currentItem + 1, true)
        }
    }

    private fun resetScrollTimer() {
        removeCallbacks(scrollRunnable)
        lastScrollTime = System.currentTimeMillis()
    }
}
