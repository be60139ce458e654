/*
 * Slides views vertically into or out of the scene as they appear or disappear. Both capture
 * passes store each view's screen bounds. onAppear and onDisappear turn those bounds into a
 * distance with getSlideDistance and hand it to createSlideAnimator. That method also hooks a
 * transition listener that puts translationY back once the transition ends.
 */
package com.dratetia.support.ad.transition

import android.animation.Animator
import android.animation.ObjectAnimator
import android.graphics.Path
import android.graphics.Rect
import android.transition.Transition
import android.transition.TransitionValues
import android.transition.Visibility
import android.view.View
import android.view.ViewGroup

import androidx.annotation.RequiresApi

@RequiresApi(21)
class PieceSlideVisibility : Visibility() {

    private val location = IntArray(2)

    override fun captureStartValues(transitionValues: TransitionValues) {
        super.captureStartValues(transitionValues)
        captureBounds(transitionValues)
    }

    override fun captureEndValues(transitionValues: TransitionValues) {
        super.captureEndValues(transitionValues)
        captureBounds(transitionValues)
    }

    override fun onAppear(
        sceneRoot: ViewGroup,
        view: View,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        // Appearing needs the end values only; a view new to the scene has no start values.
        return if (endValues == null) {
            null
        } else {
            val bounds = endValues.values[PROPNAME_BOUNDS] as Rect
            val translationY = view.translationY
            // Starts off-screen at the slide distance and ends at the view's current translationY.
            createSlideAnimator(view, getSlideDistance(sceneRoot, bounds, view), translationY)
        }
    }

    override fun onDisappear(
        sceneRoot: ViewGroup,
        view: View,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        if (startValues == null) {
            return null
        }
        val bounds = startValues.values[PROPNAME_BOUNDS] as Rect
        // Reverse of onAppear: runs from the current translationY out to the slide distance.
        return createSlideAnimator(view, view.translationY, getSlideDistance(sceneRoot, bounds, view))
    }

    /**
     * Chooses the side by comparing the view's screen center with the epicenter's center, or with
     * the group's screen center when there is no epicenter; a tie goes to the top. Example: group
     * top 0, height 1000 and no epicenter give a center of 500. Bounds 700–800 (center 750) return
     * 0 + 1000 - 700 = 300, and bounds 100–200 return 0 - 200 = -200.
     */
    private fun getSlideDistance(group: ViewGroup, rect: Rect, view: View): Float {
        group.getLocationOnScreen(location)
        val groupTop = location[1]
        val epicenter = epicenter
        val centerY = if (epicenter != null) {
            epicenter.centerY()
        } else {
            (groupTop + group.height / 2f + Math.round(group.translationY)).toInt()
        }
        return if (rect.centerY() - centerY > 0) {
            // slide from or to bottom
            view.translationY + group.height - rect.top
        } else {
            // slide from or to top
            view.translationY - rect.bottom
        }
    }

    private fun captureBounds(values: TransitionValues) {
        val view = values.view

        val pos = IntArray(2)
        view.getLocationOnScreen(pos)
        values.values[PROPNAME_BOUNDS] = Rect(pos[0], pos[1], pos[0] + view.width, pos[1] + view.height)
    }

    private fun createSlideAnimator(view: View, startY: Float, endY: Float): Animator {
        val path = Path().apply {
            moveTo(view.translationX, startY)
            lineTo(view.translationX, endY)
        }
        // The path keeps translationX fixed, so the animator moves only translationY from startY
        // to endY, using this transition's duration and interpolator.
        val animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, View.TRANSLATION_Y, path).apply {
            duration = this@PieceSlideVisibility.duration
            interpolator = this@PieceSlideVisibility.interpolator
        }
        // This is read before the animator runs, so the listener below can restore the resting
        // offset after a slide-out has moved the view away.
        val originalTranslationY = view.translationY
        addListener(object : Transition.TransitionListener {
            override fun onTransitionEnd(transition: Transition?) {
                view.translationX = view.translationX
                view.translationY = originalTranslationY
                // Removes itself so each listener restores its view only once.
                removeListener(this)
            }

            override fun onTransitionResume(transition: Transition?) {}

            override fun onTransitionPause(transition: Transition?) {}

            override fun onTransitionCancel(transition: Transition?) {}

            override fun onTransitionStart(transition: Transition?) {}
        })
        return animator
    }

    companion object {
        private const val PROPNAME_BOUNDS = "clad:pieceSlide:bounds"
    }
}
