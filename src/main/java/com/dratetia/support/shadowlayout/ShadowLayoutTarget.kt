/*
 * Declares the shadow, corner, fill and border properties with default bodies that forward every
 * get and set to the object returned by getShadowLayoutWrapper. An implementer supplies only that
 * method; the returned wrapper, itself a ShadowLayoutTarget, overrides the members with real
 * behaviour. The target keeps no state of its own, so every value lives in the wrapper.
 */
package com.dratetia.support.shadowlayout

import android.annotation.TargetApi
import android.os.Build
import androidx.annotation.ColorInt

/**
 * 将属性定义和其实现分离
 */
interface ShadowLayoutTarget {

    /**
     * 阴影高度
     */
    var shadowElevation: Int
        get() = getShadowLayoutWrapper().shadowElevation
        set(elevation) {
            // The wrapper is fetched on each call, so reads and writes reach whatever instance
            // getShadowLayoutWrapper returns at that moment.
            getShadowLayoutWrapper().shadowElevation = elevation
        }

    /**
     * 阴影的透明度
     */
    var shadowAlpha: Float
        get() = getShadowLayoutWrapper().shadowAlpha
        set(shadowAlpha) {
            getShadowLayoutWrapper().shadowAlpha = shadowAlpha
        }

    /**
     * Android P以上阴影颜色
     */
    @set:TargetApi(Build.VERSION_CODES.P)
    var shadowColor: Int
        get() = getShadowLayoutWrapper().shadowColor
        set(shadowColor) {
            getShadowLayoutWrapper().shadowColor = shadowColor
        }

    /**
     * 默认圆角
     */
    var radius: Int
        get() = getShadowLayoutWrapper().radius
        set(radius) {
            getShadowLayoutWrapper().radius = radius
        }

    /**
     * 单个圆角属性, 支持8个值的单独属性
     * [left-top], [right-top], [right-bottom], [left-bottom]
     */
    var cornerRadii: FloatArray
        get() = getShadowLayoutWrapper().cornerRadii
        set(radii) {
            // Eight floats, an x and a y radius per corner, in the order listed above.
            getShadowLayoutWrapper().cornerRadii = radii
        }

    /**
     * 只在Android L以下绘制border
     */
    fun setShowBorderOnlyBeforeL(showBorderOnlyBeforeL: Boolean) {
        // Affects only the stroke and elevation; the fill and shape stay as they are.
        getShadowLayoutWrapper().setShowBorderOnlyBeforeL(showBorderOnlyBeforeL)
    }

    /**
     * View的填充颜色
     */
    fun setSolidColor(@ColorInt solidColor: Int) {
        getShadowLayoutWrapper().setSolidColor(solidColor)
    }

    /**
     * border颜色
     */
    fun setBorderColor(@ColorInt borderColor: Int) {
        getShadowLayoutWrapper().setBorderColor(borderColor)
    }

    /**
     * 边框宽度
     */
    fun setBorderWidth(borderWidth: Int) {
        getShadowLayoutWrapper().setBorderWidth(borderWidth)
    }

    /**
     * 返回真正做事的shadowLayout
     */
    fun getShadowLayoutWrapper(): ShadowLayoutWrapper
}
