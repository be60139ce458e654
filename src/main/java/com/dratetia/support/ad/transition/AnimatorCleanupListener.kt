/*
 * Once the given animator ends, detaches all its update and lifecycle listeners, this one
 * included, so the finished animator keeps no callbacks.
 */
package com.dratetia.support.ad.transition

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator

class AnimatorCleanupListener(private val animator: ValueAnimator) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator?) {
        animator.removeAllUpdateListeners()
        animator.removeAllListeners()
    }
}
