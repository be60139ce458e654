/*
 * Process-wide holder for the current ad interaction type and shown ad id.
 */
package com.dratetia.support.ad.business.utils

import android.os.Handler
import android.os.Looper

object AdConfigHolder {
    var interactionType = -1
    var shownAdId = ""

    private val mainHandler = Handler(Looper.getMainLooper())
}
