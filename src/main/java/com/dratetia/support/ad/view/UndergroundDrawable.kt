/*
 * Draws a bitmap scaled to maxWidth inside a black field, its vertical place set by offset and by
 * whether animating is on. Each draw first computes clipRect, the bitmap-high band centred in the
 * bounds, and then builds the matrix from it. offset comes from setOffset or
 * setOffsetWithoutInvalidate, and the animating setter fixes progress, shift and flipped from it.
 */
package com.dratetia.support.ad.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import kotlin.properties.Delegates

internal class UndergroundDrawable(private val maxHeight: Int, maxWidth: Int, private var bitmap: Bitmap) : Drawable() {

    /**
     * A nonzero offset makes the animation start from progress = offset. A zero offset goes
     * straight to the static layout (flipped). Stopping resets progress and shift.
     */
    var animating by Delegates.observable(false) { _, _, new ->
        if (new) {
            if (offset != 0) {
                flipped = false
                progress = offset.toFloat()
                // Example: maxHeight 400, scaledHeight 200, offset 100 gives fitScale 0.5,
                // scrollHeight 100, dst 150 and shift 1.5.
                val scrollHeight = (maxHeight - scaledHeight) / 2f
                val dst = offset * fitScale + scrollHeight
                shift = dst / offset
            } else {
                flipped = true
            }
        } else {
            flipped = false
            progress = 0f
            shift = 1f
        }
    }

    /**
     * The vertical offset in pixels; both setters store it, and only setOffset requests a redraw.
     */
    private var offset: Int = 0

    /**
     * Only the animating setter changes it: to offset when starting, to 0 when stopping.
     */
    private var progress = 0f

    /**
     * True while animating with a zero offset, which draws the static layout.
     */
    private var flipped: Boolean = false

    private val paint: Paint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)

    private val matrix = Matrix()

    /**
     * This is the bitmap height at full-width scale, capped at maxHeight. Example: maxWidth 300
     * and a 600x800 bitmap give 400, or 300 if maxHeight is 300.
     */
    private val scaledHeight = kotlin.math.min(maxWidth.toFloat() / bitmap.width * bitmap.height, maxHeight.toFloat()).toInt()
    /**
     * Example: maxWidth 300 with a 600x800 bitmap gives 0.5 for both scales; with scaledHeight
     * capped at 300, the height scale is 0.375, so the two differ.
     */
    private val scaleWidth = maxWidth.toFloat() / bitmap.width
    private val scaleHeight = scaledHeight.toFloat() / bitmap.height

    private val clipRect = Rect()

    private var fitScale = 1f

    /**
     * Set per pixel of offset by the animating setter, and 1 otherwise.
     */
    private var shift = 1f

    init {
        // The fraction of maxHeight the scaled image fills. It is never above 1.
        fitScale = scaledHeight.toFloat() / maxHeight
    }

    override fun draw(canvas: Canvas) {
        // This must run first, because updateMatrix reads clipRect.
        updateBounds()
        updateMatrix()
        // Black fills the bands left above and below the image.
        canvas.drawColor(Color.BLACK)
        canvas.drawBitmap(bitmap, matrix, paint)
    }

    override fun setAlpha(alpha: Int) {
        // No redraw is requested here; the new alpha shows at the next draw.
        if (paint.alpha != alpha) {
            paint.alpha = alpha
        }
    }

    override fun getAlpha(): Int {
        return paint.alpha
    }

    override fun getOpacity(): Int {
        // Opaque only for a bitmap without alpha drawn at full alpha.
        return if (bitmap.hasAlpha() || paint.alpha < 255) {
            PixelFormat.TRANSLUCENT
        } else {
            PixelFormat.OPAQUE
        }
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    private fun updateMatrix() {
        matrix.setScale(scaleWidth, scaleHeight)
        if (animating && !flipped) {
            // Since progress equals offset while animating, the second term is 0; with the
            // setter's example numbers, the image moves up by 50.
            matrix.postTranslate(0f, -(progress * fitScale) + shift * (progress - offset))
        } else {
            // Centres the image by half the gap between bounds and clipRect. That gap is 0 when
            // bounds are no taller than scaledHeight.
            matrix.postTranslate(0f, -(offset * fitScale) + ((bounds.height() - clipRect.height()) / 2f))
        }
    }

    private fun updateBounds() {
        if (bounds.height() <= scaledHeight) {
            clipRect.set(bounds)
        } else {
            // This local offset shadows the field. Example: bounds 400 high and scaledHeight 200
            // give 100, leaving a band of 200 in the middle.
            val offset = kotlin.math.max((bounds.height() - scaledHeight) / 2f, 0f).toInt()
            clipRect.set(bounds.left, bounds.top + offset, bounds.right, bounds.bottom - offset)
        }
    }

    /**
     * Stores the new offset without a redraw. It takes effect on the next draw.
     */
    fun setOffsetWithoutInvalidate(offset: Int) {
        if (this.offset != offset) {
            this.offset = offset
        }
    }

    fun setOffset(offset: Int) {
        // An unchanged offset skips the redraw.
        if (this.offset != offset) {
            this.offset = offset
            invalidateSelf()
        }
    }

}
