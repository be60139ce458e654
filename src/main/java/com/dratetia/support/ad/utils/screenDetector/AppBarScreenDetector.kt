/*
 * Tracks whether the ad view is visible enough on screen, re-checking on each view-tree scroll
 * change and on each offset change of the nearest enclosing AppBarLayout. That AppBarLayout is
 * looked up at once if the view already has a parent, otherwise on its first attach to a window.
 * Each check compares the globally visible area with the current ad's visiblePercent. The
 * ScreenListener is told only about transitions, with visible holding the last reported state, and
 * detach removes all three listeners.
 */
package com.dratetia.support.ad.utils.screenDetector

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.view.ViewCompat
import com.dratetia.support.ad.utils.AdLogger
import com.dratetia.support.ad.view.LifecycleAdView
import com.google.android.material.appbar.AppBarLayout

class AppBarScreenDetector(
    target: LifecycleAdView,
    listener: ScreenListener
) : BaseScreenDetector(target, listener), ViewTreeObserver.OnScrollChangedListener {

    protected val adView = target

    private var visible: Boolean = false
    private var appBarLayout: AppBarLayout? = null
    private val targetBounds = Rect()
    private val visibleRect = Rect()

    private val offsetChangedListener by lazy {
        AppBarLayout.OnOffsetChangedListener { _, _ ->
            check()
        }
    }

    private val attachStateListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View?) {
            // Removes itself first, so the AppBarLayout lookup and listener registration run only
            // on the first attach.
            adView.removeOnAttachStateChangeListener(this)
            attachToAppBar()
        }

        override fun onViewDetachedFromWindow(v: View?) {}
    }

    init {
        adView.viewTreeObserver.addOnScrollChangedListener(this)

        if (adView.parent != null) {
            attachToAppBar()
        } else {
            adView.addOnAttachStateChangeListener(attachStateListener)
        }
    }

    override fun isVisible(): Boolean {
        return visible
    }

    override fun onScrollChanged() {
        check()
    }

    override fun check() {
        // getGlobalVisibleRect returns false when no part of the view is on screen, which takes
        // the else branch and counts as hidden.
        if (ViewCompat.isAttachedToWindow(adView) && adView.getGlobalVisibleRect(visibleRect)) {
            targetBounds.set(visibleRect)
            visibleRect.setEmpty()

            val curAd = adView.currentAd
            val isShow = curAd?.run {
                AdLogger.log("targetBounds: ${targetBounds.width()}  ${targetBounds.height()}")

                // A visiblePercent outside 0..100 means any visible area counts as shown.
                // Otherwise the visible area must exceed that share of the full size: a 200x100
                // view at 50 needs more than 10000 of its 20000 pixels.
                if (visiblePercent < 0 || visiblePercent > 100) {
                    true
                } else targetBounds.width() * targetBounds.height() > adView.height * adView.width * visiblePercent / 100f
            }

            // When there is no currentAd, isShow is null and the view is reported as shown.
            if (isShow == false) {
                notifyHidden()
            } else {
                notifyShown()
            }
        } else {
            notifyHidden()
        }
    }

    private fun notifyShown() {
        if (!visible) {
            visible = true
            listener.onShown()
        }
    }

    private fun notifyHidden() {
        if (visible) {
            visible = false
            listener.onHidden()
        }
    }

    private fun attachToAppBar() {
        appBarLayout = findAppBarLayout(adView)
        appBarLayout?.addOnOffsetChangedListener(offsetChangedListener)
    }

    /**
     * Walks up the parents recursively and returns null at the first parent that is not a View,
     * such as the view root.
     */
    private fun findAppBarLayout(view: View): AppBarLayout? {
        val parent = view.parent
        if (parent == null || parent !is View) {
            return null
        }

        return if (parent is AppBarLayout) {
            parent
        } else findAppBarLayout(parent)
    }

    /**
     * Clears visible without calling the listener, so the next check that finds the view on screen
     * reports onShown again.
     */
    override fun reset() {
        targetBounds.setEmpty()
        visibleRect.setEmpty()
        visible = false
    }

    override fun detach() {
        adView.viewTreeObserver.removeOnScrollChangedListener(this)
        adView.removeOnAttachStateChangeListener(attachStateListener)
        appBarLayout?.removeOnOffsetChangedListener(offsetChangedListener)
    }

}
