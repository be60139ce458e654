/*
 * Captures a view into a new ARGB_8888 bitmap of its own size, four bytes a pixel: 100×50 takes
 * 20000 bytes.
 */
package com.dratetia.support.ad.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

object ViewBitmapUtils {
    /** The view as drawn now; null before it has a size. */
    @JvmStatic
    fun getBitmapFromView(view: View): Bitmap? {
        if (view.width <= 0 || view.height <= 0) return null
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }
}
