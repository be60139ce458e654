/*
 * On each frame, writes the animator's Int value to the view's top and, when the background is an
 * UndergroundDrawable, passes it on through setOffsetWithoutInvalidate.
 */
package com.dratetia.support.ad.transition

import android.animation.ValueAnimator
import android.view.View

import com.dratetia.support.ad.view.UndergroundDrawable

class UndergroundUpdateListener(private val view: View) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        val offset = animator.animatedValue as Int
        view.top = offset
        if (view.background is UndergroundDrawable) {
            val undergroundDrawable = view.background as UndergroundDrawable
            undergroundDrawable.setOffsetWithoutInvalidate(offset)
        }
    }
}
