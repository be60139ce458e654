/*
 * Extends ViewPager so a banner can stop swiping, report touch downs, ups and cancels to a
 * listener, and change pages at a fixed speed.
 */
package com.dratetia.support.ad.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.Interpolator
import android.widget.Scroller
import androidx.viewpager.widget.ViewPager

/** The banners' ViewPager: scrolling can be turned off, touches are reported, page scrolls take a set time. */
class AdBannerViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    interface TouchListener {
        fun onTouchDown()
        fun onTouchUp()
        fun onTouchCancel()
    }

    private var canScroll = true
    private var touchListener: TouchListener? = null

    fun setCanScroll(canScroll: Boolean) {
        this.canScroll = canScroll
    }

    fun setTouchListener(listener: TouchListener?) {
        touchListener = listener
    }

    /** The duration of a page change, in ms. */
    fun setViewPagerScrollSpeed(duration: Int) {
        // Swaps ViewPager's private mScroller by reflection for a linear Scroller that ignores the
        // requested duration; if the field can't be set, the default scroller stays and nothing is
        // reported.
        try {
            val field = ViewPager::class.java.getDeclaredField("mScroller")
            field.isAccessible = true
            field.set(this, object : Scroller(context, Interpolator { t -> t }) {
                override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, d: Int) =
                    super.startScroll(startX, startY, dx, dy, duration)
            })
        } catch (e: Exception) {
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Every down, up and cancel reaches the listener before the pager handles it, whether or
        // not scrolling is on.
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> touchListener?.onTouchDown()
            MotionEvent.ACTION_UP -> touchListener?.onTouchUp()
            MotionEvent.ACTION_CANCEL -> touchListener?.onTouchCancel()
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * With scrolling off, these return false without calling ViewPager, so swipes never move pages
     * and touches stay with the children.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = canScroll && super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(ev: MotionEvent): Boolean = canScroll && super.onTouchEvent(ev)
}
