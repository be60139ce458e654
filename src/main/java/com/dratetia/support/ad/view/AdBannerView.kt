/*
 * Shows a list of ads in a paged banner that turns its own pages. Ads set through ads go into the
 * item adapter, and a pager adapter gives the ViewPager its pages, turning each pager position
 * into an item index. A posted Runnable moves on one page and posts itself again while more than
 * one item exists. Resume starts the wait again and pause removes the task. When a page is
 * selected, the view becomes that ad's playback listener and the state listener is told.
 */
package com.dratetia.support.ad.view

import android.content.Context
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.viewpager.widget.ViewPager
import com.dratetia.support.ad.adapter.AdAdapterObserver
import com.dratetia.support.ad.adapter.AdBannerViewPagerAdapter
import com.dratetia.support.ad.adapter.AdItemAdapter
import com.dratetia.support.ad.data.AdData

class AdBannerView(context: Context) : AdViewBase(context) {
    private lateinit var viewPager: AdBannerViewPager
    private lateinit var adapterField: AdItemAdapter
    private var pauseTime: Long = 0
    private var pageSelectTime: Long = 0
    /** 列表数据的观察者  */
    private lateinit var adapterObserver: AdAdapterObserver
    private lateinit var pagerAdapter: AdBannerViewPagerAdapter
    private lateinit var autoScrollTask: AutoScrollTask

    init {
        viewPager = AdBannerViewPager(context).also { addView(it) }
        pagerAdapter = AdBannerViewPagerAdapter()
        viewPager.adapter = pagerAdapter
        viewPager.addOnPageChangeListener(PageSelectListener(this))
        adapterObserver = object : AdAdapterObserver {}
        autoScrollTask = AutoScrollTask(this)
    }
    /**
     * The getter returns a copy, so editing it does not change the banner. The setter replaces the
     * contents and then calls refreshAds, which reads the lateinit adapterField, so adapter must
     * be set before ads.
     */
    var ads: List<AdData>
        get() = adList.toList()
        set(source) {
            adList.clear()
            adList.addAll(source)
            refreshAds()
        }
    var adapter: AdItemAdapter
        get() = adapterField
        set(adapter) {
            // The observer is taken off the old adapter, so only the current adapter holds it. The
            // isInitialized check covers the first assignment, when there is no old adapter.
            if (::adapterField.isInitialized) adapterField.unregisterObserver(adapterObserver)
            adapterField = adapter
            adapterField.registerObserver(adapterObserver)
            pagerAdapter.setAdapter(adapterField)
        }

    private fun scrollToNext() {
        // With one item or none, the page stays as it is.
        if (adapter.getItemCount() > 1) {
            viewPager.setCurrentItem(viewPager.currentItem + 1, true)
        }
    }

    /**
     * When the banner is off screen, below STARTED or has no ads, the method returns early and
     * does not remove a task that is already posted.
     */
    private fun scheduleAutoScroll(delay: Long) {
        // 当前广告轮播未继续,取消轮播
        if (!onScreenDetector.isVisible() || !lifecycleBinder.isAtLeast(Lifecycle.State.STARTED) || ads.isEmpty()) {
            return
        }

        //有超过一个广告内容才需要开启轮播
        if (adapter.getItemCount() > 1) {
            viewPager.setCanScroll(true)
            // Removing the pending task first keeps at most one scroll queued, since both onResume
            // and refreshAds reach this method.
            removeCallbacks(autoScrollTask)
            postDelayed(autoScrollTask, delay)
        } else {
            // A single ad cannot be swiped.
            viewPager.setCanScroll(false)
        }
    }

    override fun onResume() {
        super.onResume()
        // The current ad gets this view as playback listener only when the banner is on screen and
        // at least STARTED.
        if (onScreenDetector.isVisible() && lifecycleBinder.isAtLeast(Lifecycle.State.STARTED)) {
            currentAd?.playbackListener = this
        }
        // This is the same delay the task posts itself with, so each resume starts the wait over
        // in full.
        scheduleAutoScroll(5123L)
    }

    private fun pauseAutoScroll() {
        removeCallbacks(autoScrollTask)
        pauseTime = System.currentTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        pauseAutoScroll()
    }

    /** The pager is told of the new ads, and turning starts over with them. */
    override fun refreshAds() {
        adapter.setData(ads)
        pagerAdapter.notifyDataSetChanged()
        onResume()
    }

    /** Null until the view has an adapter. */
    override val currentAd: AdData?
        get() = if (::adapterField.isInitialized) adapter.getItem(pagerAdapter.getItem(viewPager.currentItem)) else null

    private class AutoScrollTask internal constructor(private val banner: AdBannerView) : Runnable {
        override fun run() {
            banner.scrollToNext()

            // With exactly one item the loop stops and the banner stays visible. With zero items
            // the banner is hidden. In both cases nothing is posted until scheduleAutoScroll runs
            // again.
            if (banner.adapter.getItemCount() > 1) {
                banner.postDelayed(this, 5123L)
            } else if (banner.adapter.getItemCount() == 0) {
                // 没数据则隐藏
                banner.visibility = View.GONE
            }
        }
    }

    private class PageSelectListener internal constructor(private val banner: AdBannerView) : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            // The time is stored even while hidden. The listener updates below happen only when
            // the banner is on screen and VISIBLE.
            banner.pageSelectTime = System.currentTimeMillis()
            if (banner.onScreenDetector.isVisible() && banner.visibility == View.VISIBLE) {
                // When getItem gives null, neither listener is touched.
                banner.adapter.getItem(banner.pagerAdapter.getItem(position))?.run {
                    playbackListener = banner
                    banner.stateListener?.onAdSelected(this)
                }
            }
        }
    }

}
