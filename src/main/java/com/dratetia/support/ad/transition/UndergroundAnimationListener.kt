/*
 * Flags the view's UndergroundDrawable background as animating while an animation runs, and leaves
 * any other background untouched.
 */
package com.dratetia.support.ad.transition

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

import com.dratetia.support.ad.view.UndergroundDrawable

class UndergroundAnimationListener(private val view: View) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator?) {
        if (view.background is UndergroundDrawable) {
            val undergroundDrawable = view.background as UndergroundDrawable
            undergroundDrawable.animating = true
        }
    }

    override fun onAnimationEnd(animation: Animator?) {
        if (view.background is UndergroundDrawable) {
            val undergroundDrawable = view.background as UndergroundDrawable
            undergroundDrawable.animating = false
        }
        // Clears all listeners on the finished animation, this one included, so the flag is reset
        // once per animator.
        animation?.removeAllListeners()
    }
}
