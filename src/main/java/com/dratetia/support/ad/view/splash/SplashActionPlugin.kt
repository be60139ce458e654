/*
 * Forwards the splash's hide and finish events to the given Actions; it keeps the default show, so
 * it never shows an ad itself.
 */
package com.dratetia.support.ad.view.splash

/** Tells the app how the splash ends. */
class SplashActionPlugin(private val actions: Actions) : SplashPlugin {

    interface Actions {
        fun onFinish()
        fun onHide()
    }

    override fun onHide() = actions.onHide()

    override fun onFinish() = actions.onFinish()
}
