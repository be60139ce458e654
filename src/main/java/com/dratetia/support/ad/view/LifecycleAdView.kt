/*
 * A FrameLayout base for ad views that routes two sources of resume and pause into one pair of
 * methods: lifecycle callbacks (onLifecycleResume, onLifecyclePause) and the screen callbacks
 * onShown and onHidden. Each layout records the view size and asks the screen detector to check
 * again. Hiding the view resets the detector, and stop detaches it. Touches are stored as raw,
 * view-relative and per-mille positions, and a positive scale sets height from width.
 */
package com.dratetia.support.ad.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.AttrRes
import androidx.lifecycle.LifecycleOwner
import com.dratetia.support.ad.lifecycle.AdLifecycle
import com.dratetia.support.ad.lifecycle.LifecycleBinder
import com.dratetia.support.ad.utils.screenDetector.AppBarScreenDetector
import com.dratetia.support.ad.utils.screenDetector.BaseScreenDetector
import com.dratetia.support.ad.utils.screenDetector.ScreenListener

abstract class LifecycleAdView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), AdLifecycle, ScreenListener, AdPlaybackListener {
    /**
     * Raw values are screen coordinates. Relative values are inside this view. Percent values are
     * per mille of adWidth and adHeight, so x 150 in a width of 300 gives 500.
     */
    var actionDownX = 0
        private set
    var actionDownY = 0
        private set
    var actionUpX = 0
        private set
    var actionUpY = 0
        private set
    var relativeDownX = 0
        private set
    var relativeDownY = 0
        private set
    var relativeUpX = 0
        private set
    var relativeUpY = 0
        private set
    var adWidth = 0
        private set
    var adHeight = 0
        private set
    var percentDownX = 0
        private set
    var percentDownY = 0
        private set
    var percentUpX = 0
        private set
    var percentUpY = 0
        private set

    /**
     * Height-to-width ratio applied in onMeasure. At 0 or below, normal measuring is used. For
     * example, width 1080 with scale 0.5 gives height 540.
     */
    var scale = 0f

    var stateListener: AdStateListener? = null
    var onScreenListener: ScreenListener? = null
    /**
     * Checked on each layout, reset when the view is hidden and detached on stop. It receives this
     * view for both constructor arguments.
     */
    protected var    onScreenDetector: BaseScreenDetector =
            AppBarScreenDetector(this, this)

    /**
     * True once bindLifecycle has attached an owner to the binder.
     */
    val isLifecycleActive: Boolean
        get() = lifecycleBinder.isAttached()

    /**
     * Created without synchronization on first use, for example by isLifecycleActive or
     * bindLifecycle.
     */
    val lifecycleBinder: LifecycleBinder by lazy(LazyThreadSafetyMode.NONE) { LifecycleBinder(this) }

    override fun onCreate() = Unit

    override fun onStart() = Unit

    override fun onRestart() = Unit

    /**
     * Lifecycle resume and pause go to the same onResume and onPause as onShown and onHidden, so
     * subclasses handle both sources in one place.
     */
    override fun onLifecycleResume() = onResume()

    override fun onLifecyclePause() = onPause()

    /**
     * Subclasses that override onStop call super to keep this detach.
     */
    override fun onStop() {
        onScreenDetector?.detach()
    }

    override fun onDestroy() = Unit

    /**
     * The view resumes before the outside listener hears of it.
     */
    override fun onShown() {
        onResume()
        onScreenListener?.onShown()
    }

    override fun onHidden() {
        onPause()
        onScreenListener?.onHidden()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // These sizes feed the per-mille touch math. Before the first layout they are 0, and the
        // double division then gives infinity or NaN, which toInt turns into Int.MAX_VALUE or 0.
        adWidth = width
        adHeight = height
        onScreenDetector?.check()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (visibility != View.GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            val scale = scale
            // Children are measured again with EXACTLY specs so they fill the new height.
            // measureChildren skips children that are GONE.
            if (scale > 0 && measuredWidth > 0) {
                val height = (measuredWidth * scale).toInt()
                setMeasuredDimension(measuredWidth, height)
                measureChildren(
                        MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                )
            }
        } else {
            // A GONE banner takes no space, whatever the parent offers.
            setMeasuredDimension(0, 0)
        }
    }

    /**
     * Positions are only recorded. The event always goes on to the normal dispatch, and its result
     * is returned.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                actionDownX = ev.rawX.toInt()
                actionDownY = ev.rawY.toInt()
                relativeDownX = ev.x.toInt()
                relativeDownY = ev.y.toInt()
                percentDownX = (relativeDownX.toDouble() / adWidth.toDouble() * 1000.0).toInt()
                percentDownY = (relativeDownY.toDouble() / adHeight.toDouble() * 1000.0).toInt()
            }
            MotionEvent.ACTION_UP -> {
                actionUpX = ev.rawX.toInt()
                actionUpY = ev.rawY.toInt()
                relativeUpX = ev.x.toInt()
                relativeUpY = ev.y.toInt()
                percentUpX = (relativeUpX.toDouble() / adWidth.toDouble() * 1000.0).toInt()
                percentUpY = (relativeUpY.toDouble() / adHeight.toDouble() * 1000.0).toInt()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    fun bindLifecycle(owner: LifecycleOwner) {
        lifecycleBinder.attach(owner)
    }


    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        when (visibility) {
            View.GONE, View.INVISIBLE -> {
                // Only GONE and INVISIBLE reset the detector. Setting VISIBLE leaves it unchanged
                // until the next layout calls check.
                onScreenDetector?.reset()
            }
        }
    }

    /**
     * Same effect as assigning onScreenListener directly. The listener hears onShown and onHidden
     * after this view has resumed or paused.
     */
    fun setOnScreenDetectorListener(listener: ScreenListener) {
        this.onScreenListener = listener
    }

    fun isOnScreen() = onScreenDetector.isVisible()

}
