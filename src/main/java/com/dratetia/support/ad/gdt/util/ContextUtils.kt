/*
 * Unwraps ContextWrapper chains to reach the underlying Activity, either to return it or to judge
 * whether it is finishing or destroyed.
 */
package com.dratetia.support.ad.gdt.util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.os.Build

/**
 * An Application yields null; wrappers are unwrapped recursively through baseContext until an
 * Activity or a non-wrapper is reached.
 */
internal fun Context.findActivity(): Activity? = when {
    this is Application -> null
    this is Activity -> this
    this is ContextWrapper -> baseContext.findActivity()
    else -> null
}

/**
 * Activity是否已经失效
 *   1、Application不算失效
 *   2、已经调用了finish或者destroy
 *   3、context非Activity的情况
 * @param context
 */
internal fun <T : Context> isActivityInvalid(context: T?): Boolean = when {
    // Because && binds tighter than ||, isDestroyed is checked only on API 17 and up. A null
    // context counts as invalid, while a non-null, non-wrapper context counts as valid.
    context is Application -> false
    context is Activity -> context.isFinishing
            || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
            && context.isDestroyed
    context is ContextWrapper -> isActivityInvalid(context.baseContext)
    else -> context == null
}
