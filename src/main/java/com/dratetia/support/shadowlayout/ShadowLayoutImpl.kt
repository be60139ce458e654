/*
 * Builds a rounded GradientDrawable for the owner view from styled attributes and setters and
 * installs it as the background; on Lollipop and above it also drives the view's elevation,
 * outline and shadow color. The constructor reads attributes into fields, then calls applyShadow,
 * which funnels into applyShadowParams, the one place that sets corners, fill, stroke, clipping
 * and the outline provider together. Later setters either rerun applyShadow (radius) or patch the
 * drawable or the elevation directly, all working on the same shared fields.
 */
package com.dratetia.support.shadowlayout

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Color
import android.graphics.Outline
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.annotation.ColorInt
import androidx.core.view.ViewCompat

/**
 * Applies shadow, border and corner settings to the owner view through its background drawable and outline.
 */
internal class ShadowLayoutImpl(context: Context, attrs: AttributeSet?, defAttr: Int, owner: View) : ShadowLayoutWrapper {

    /**
     * Elevation in pixels, written by applyShadowParams and the shadowElevation setter and read by
     * the outline provider at outline time to decide whether the shadow is visible.
     */
    private var shadowElevationValue: Int = 0
    /**
     * Last uniform radius passed to applyShadowParams; the radius setter compares against it to
     * skip unchanged values.
     */
    private var radiusValue: Int = 0
    private val view: View = owner
    /**
     * One drawable shared by every setter and installed as the view background; the outline
     * provider reads its shape back through view.background.
     */
    private val shadowDrawable: GradientDrawable
    private var solidColor: Int = Color.WHITE
    /**
     * Default stroke width of one pixel, drawn by applyShadowParams only when borderColor is not
     * transparent.
     */
    private var borderWidth: Int = 1
    /**
     * When true, applyShadowParams strokes the border only below Lollipop, where no elevation
     * shadow is drawn.
     */
    private var showBorderOnlyBeforeL: Boolean = true
    private var shadowAlphaValue: Float = 0.6f
    private var shadowColorValue: Int = Color.BLACK
    private var borderColor: Int = Color.TRANSPARENT
    /**
     * Padding for all four sides, applied only below Lollipop and only with a positive uniform
     * radius.
     */
    private var paddingBeforeL: Int = 0
    private var topLeftRadius: Int = 0
    private var topRightRadius: Int = 0
    private var bottomLeftRadius: Int = 0
    private var bottomRightRadius: Int = 0

    /**
     * Eight radii currently on the drawable, or null while a positive uniform radius is in use;
     * once filled, applyShadowParams reuses it instead of rebuilding it from the four corner
     * fields.
     */
    private var cornerRadiiArray: FloatArray? = null

    init {
        this.shadowDrawable = GradientDrawable()

        // Kept local so applyShadow writes them into the fields in one place; with no attributes
        // both stay 0, giving no shadow and all-zero per-corner radii.
        var elevation = 0
        var radius = 0

        if(attrs != null || defAttr != 0){

            val a = context.obtainStyledAttributes(attrs, R.styleable.CLShadowLayout, defAttr, 0)

            // Only attributes actually present are visited, so every field not found keeps its
            // default.
            for (index in 0 until a.indexCount) {
                val attr = a.getIndex(index)
                if (attr == R.styleable.CLShadowLayout_clsl_solidColor) {
                    solidColor = a.getColor(attr, solidColor)
                } else if (attr == R.styleable.CLShadowLayout_clsl_borderColor) {
                    borderColor = a.getColor(attr, borderColor)
                } else if (attr == R.styleable.CLShadowLayout_clsl_borderWidth) {
                    borderWidth = a.getDimensionPixelSize(attr, borderWidth)
                } else if (attr == R.styleable.CLShadowLayout_clsl_showBorderOnlyBeforeL) {
                    showBorderOnlyBeforeL = a.getBoolean(attr, showBorderOnlyBeforeL)
                } else if (attr == R.styleable.CLShadowLayout_clsl_paddingBeforeL) {
                    paddingBeforeL = a.getDimensionPixelSize(attr, paddingBeforeL)
                } else if (attr == R.styleable.CLShadowLayout_clsl_shadowElevation) {
                    elevation = a.getDimensionPixelSize(attr, elevation)
                } else if (attr == R.styleable.CLShadowLayout_clsl_shadowAlpha) {
                    shadowAlphaValue = a.getFloat(attr, shadowAlphaValue)
                } else if (attr == R.styleable.CLShadowLayout_clsl_radius) {
                    radius = a.getDimensionPixelSize(attr, 0)
                } else if (attr == R.styleable.CLShadowLayout_clsl_topLeftRadius) {
                    topLeftRadius = a.getDimensionPixelSize(attr, 0)
                } else if (attr == R.styleable.CLShadowLayout_clsl_topRightRadius) {
                    topRightRadius = a.getDimensionPixelSize(attr, 0)
                } else if (attr == R.styleable.CLShadowLayout_clsl_bottomLeftRadius) {
                    bottomLeftRadius = a.getDimensionPixelSize(attr, 0)
                } else if (attr == R.styleable.CLShadowLayout_clsl_bottomRightRadius) {
                    bottomRightRadius = a.getDimensionPixelSize(attr, 0)
                }
            }
            // Must follow all reads; the typed array cannot be used after recycling.
            a.recycle()

        }

        // Runs after all attributes are read because applyShadowParams consumes solidColor, the
        // border fields and the corner fields.
        applyShadow(radius, elevation)
    }

    /**
     * Returns an empty array rather than null while a uniform radius is active. Setting it changes
     * the drawable's radii at once but does not touch clipping or the outline provider.
     */
    override var cornerRadii: FloatArray
        get() = ( cornerRadiiArray ?: FloatArray(0) )
        set(radii) {
            cornerRadiiArray = radii
            shadowDrawable.setCornerRadii(radii)
        }

    override var radius: Int
        get() = radiusValue
        set(radius) {
            // Only a changed value reruns the full setup with the current elevation, and
            // applyShadow records the new radius. Going from a positive value to 0 rebuilds the
            // radii from the four corner fields, since the stored radii were cleared.
            if(radiusValue != radius){
                applyShadow(radius, shadowElevationValue)
            }
        }

    override var shadowElevation: Int
        get() = shadowElevationValue
        set(elevation) {
            if(shadowElevationValue == elevation)
                return
            // Below Lollipop updateElevation does nothing, so the value is only stored until the
            // next applyShadowParams call.
            shadowElevationValue = elevation
            updateElevation()
        }

    override var shadowAlpha: Float
        get() = shadowAlphaValue
        set(alpha) {
            if(shadowAlphaValue == alpha)
                return
            // The outline provider reads this field lazily; updateElevation invalidates the
            // outline so the new alpha is picked up.
            shadowAlphaValue = alpha
            updateElevation()
        }

    @set:TargetApi(Build.VERSION_CODES.P)
    override var shadowColor: Int
        get() = shadowColorValue
        set(shadowColor) {
            if(shadowColorValue == shadowColor)
                return

            shadowColorValue = shadowColor
            // Below Android P applyShadowColor does nothing, but the stored value is still reused
            // by later applyShadowParams calls.
            applyShadowColor(shadowColor)
        }

    override fun setShowBorderOnlyBeforeL(showBorderOnlyBeforeL: Boolean) {
        this.showBorderOnlyBeforeL = showBorderOnlyBeforeL
        // With the flag on and Lollipop or above, a zero-width stroke hides the border; otherwise
        // the current width and color are drawn.
        shadowDrawable.setStroke(if (showBorderOnlyBeforeL && supportsOutline()) 0 else borderWidth, borderColor)
        updateElevation()
    }

    override fun setSolidColor(solidColor: Int) {
        this.solidColor = solidColor
        shadowDrawable.setColor(solidColor)
    }

    override fun setBorderColor(@ColorInt borderColor: Int) {
        this.borderColor = borderColor
        // Keeps the stored width, so a later setBorderWidth pairs with this color.
        shadowDrawable.setStroke(borderWidth, borderColor)
    }

    override fun setBorderWidth(borderWidth: Int) {
        this.borderWidth = borderWidth
        shadowDrawable.setStroke(borderWidth, borderColor)
    }

    override fun getShadowLayoutWrapper(): ShadowLayoutWrapper {
        // Returns this instance, so calls routed through the wrapper land on the same state.
        return asShadowLayout()
    }

    fun asShadowLayout(): ShadowLayoutImpl {
        return this
    }

    private fun applyShadowColor(shadowColor: Int) {
        // outlineAmbientShadowColor and outlineSpotShadowColor exist only from API 28, hence the
        // runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            view.outlineAmbientShadowColor = shadowColor
            view.outlineSpotShadowColor = shadowColor
        }
    }

    private fun updateElevation() {
        if (supportsOutline()) {
            view.elevation = shadowElevationValue.toFloat()
            // Makes the provider run again so it rereads shadowElevationValue and
            // shadowAlphaValue.
            view.invalidateOutline()
        }
    }

    fun applyShadow(radius: Int, elevation: Int) {
        applyShadowParams(radius, elevation, shadowColorValue)
    }

    fun applyShadowParams(radius: Int, elevation: Int, shadowColor: Int) {

        // Fields are written first because the outline provider installed below reads them on
        // every later getOutline call.
        shadowElevationValue = elevation
        shadowColorValue = shadowColor
        radiusValue = radius

        // A positive uniform radius wins. Otherwise the radii last set, else the four corner fields expanded into eight
        // values, e.g. topLeft 8 with the rest 0 gives [8, 8, 0, 0, 0, 0, 0, 0].
        if (radius > 0) {
            // Clearing the stored radii makes the cornerRadii getter return an empty array.
            this.cornerRadiiArray = null
            this.shadowDrawable.setCornerRadius(radius.toFloat())
        } else {
            // 圆角半径优先设置，如果没有设置圆角，就得灵活单独设置个圆角了
            val radii = cornerRadiiArray ?: floatArrayOf(
                    topLeftRadius.toFloat(), topLeftRadius.toFloat(),
                    topRightRadius.toFloat(), topRightRadius.toFloat(),
                    bottomRightRadius.toFloat(), bottomRightRadius.toFloat(),
                    bottomLeftRadius.toFloat(), bottomLeftRadius.toFloat())
            this.cornerRadiiArray = radii
            this.shadowDrawable.setCornerRadii(radii)
        }

        this.shadowDrawable.setColor(solidColor)
        // 边框需要单独设置
        if (borderColor != Color.TRANSPARENT) {
            // Example: with the flag true on API 21 no stroke is set and only the shadow outlines
            // the view; with it false the stroke is drawn on every API level.
            if (showBorderOnlyBeforeL) {
                if (!supportsOutline()) {
                    this.shadowDrawable.setStroke(borderWidth, borderColor)
                }
            } else {
                this.shadowDrawable.setStroke(borderWidth, borderColor)
            }
        }

        if (supportsOutline()) {
            // apply make it Android P, set shadowColor
            applyShadowColor(shadowColor)

            // Children are clipped to the rounded outline only for a uniform radius; per-corner
            // radii leave clipping off.
            view.clipToOutline = radius > 0
            view.elevation = elevation.toFloat()
            // A new provider is installed on each call; it reads fields when the outline is built
            // instead of capturing values now.
            view.outlineProvider = object : ViewOutlineProvider() {

                override fun getOutline(view: View, outline: Outline) {
                    val width = view.width
                    val height = view.height
                    // Before layout the size is zero, so the outline is left empty.
                    if (width == 0 || height == 0) {
                        return
                    }
                    // The background is the shadowDrawable set at the end of this method, so the
                    // outline follows its corners.
                    view.background?.getOutline(outline)
                    // Zero elevation gives a fully transparent outline; otherwise the configured
                    // alpha is used, 0.6 by default.
                    outline.alpha = if (shadowElevationValue == 0) 0f else shadowAlphaValue
                }

            }
        } else if (radius > 0 && paddingBeforeL > 0) {
            // Pre-Lollipop insets so content sits inside the rounded background.
            view.setPadding(paddingBeforeL, paddingBeforeL, paddingBeforeL, paddingBeforeL)
        }

        // Installed last, after shape, fill and stroke are configured.
        ViewCompat.setBackground(view, shadowDrawable)
    }

    private fun supportsOutline(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    }



}
