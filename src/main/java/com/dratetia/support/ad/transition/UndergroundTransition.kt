/*
 * Animates a view's top and bottom between their laid-out positions before and after a scene
 * change. Both capture passes store the view's parent-relative bounds. createAnimator runs a
 * ValueAnimator on top, which UndergroundUpdateListener writes into the view and its drawable,
 * together with an ObjectAnimator on bottom. UndergroundAnimationListener marks the drawable as
 * animating while the set runs.
 */
package com.dratetia.support.ad.transition

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Rect
import android.transition.Transition
import android.transition.TransitionValues
import android.view.View
import android.view.ViewGroup

import androidx.annotation.RequiresApi

@RequiresApi(21)
class UndergroundTransition : Transition() {

    override fun captureStartValues(transitionValues: TransitionValues) {
        captureBounds(transitionValues)
    }

    override fun captureEndValues(transitionValues: TransitionValues) {
        captureBounds(transitionValues)
    }

    override fun createAnimator(
        sceneRoot: ViewGroup,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        // No animator is made unless the view was captured on both sides.
        if (startValues == null || endValues == null) {
            return null
        }

        val startVal = startValues.values
        val endVal = endValues.values
        val startBounds = startVal[PROPNAME_UNDERGROUND_ANIM_IMAGE_BOUNDS] as Rect
        val endBounds = endVal[PROPNAME_UNDERGROUND_ANIM_IMAGE_BOUNDS] as Rect
        val undergroundImage = endValues.view
        val bottomBound = sceneRoot.height

        val animator = AnimatorSet()

        // A negative start top is clamped to 0, so a start top of -40 animates from 0.
        val offset = ValueAnimator.ofInt(if (startBounds.top >= 0) startBounds.top else 0, endBounds.top)
        offset.addUpdateListener(UndergroundUpdateListener(undergroundImage))
        offset.addListener(AnimatorCleanupListener(offset))

        // Animates the bottom through the view's setBottom, starting no lower than the scene
        // root's height: a start bottom of 1200 in a 1000-high root starts at 1000.
        val bottom = ObjectAnimator.ofInt(undergroundImage, "bottom"
                , *intArrayOf(if (startBounds.bottom < bottomBound) startBounds.bottom else bottomBound, endBounds.bottom))

        animator.playTogether(offset, bottom)
        // Because they are set on the AnimatorSet, the duration and interpolator apply to both
        // child animators.
        animator.duration = duration
        animator.interpolator = interpolator
        animator.addListener(UndergroundAnimationListener(undergroundImage))
        return animator
    }

    private fun captureBounds(values: TransitionValues) {
        val view = values.view
        // Bounds are stored only if the view is laid out, not gone, or has a non-zero height.
        if (view.isLaidOut || view.visibility != View.GONE || view.height != 0) {
            val values = values.values
            values[PROPNAME_UNDERGROUND_ANIM_IMAGE_BOUNDS] = Rect(view.left
                    , view.top, view.right, view.bottom)
        }
    }

    companion object {
        private const val PROPNAME_UNDERGROUND_ANIM_IMAGE_BOUNDS = "clad:undergroundImage:bounds"
    }
}
