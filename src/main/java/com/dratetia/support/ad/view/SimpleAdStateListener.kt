package com.dratetia.support.ad.view

/** The templates' name for the no-op state listener with onAdReset. */
typealias SimpleAdStateListener = EmptyAdListener
