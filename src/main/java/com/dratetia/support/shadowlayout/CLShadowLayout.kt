/*
 * One ShadowLayoutImpl is built from the same attributes and style the FrameLayout received and is
 * handed out as the wrapper. Attribute settings and run-time changes therefore act on the same
 * object, and @JvmOverloads supplies the constructors that layout inflation calls.
 */
package com.dratetia.support.shadowlayout

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A FrameLayout whose background, border, corners and elevation come from the CLShadowLayout attributes,
 * drawn by ShadowLayoutImpl; the ShadowLayoutTarget setters change them at run time.
 */
open class CLShadowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr), ShadowLayoutTarget {

    private val shadowLayout = ShadowLayoutImpl(context, attrs, defStyleAttr, this)

    override fun getShadowLayoutWrapper(): ShadowLayoutWrapper {
        return shadowLayout
    }
}
