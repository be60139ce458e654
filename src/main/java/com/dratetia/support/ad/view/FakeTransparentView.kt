/*
 * An ImageView whose image URL setter loads the picture straight into itself.
 */
package com.dratetia.support.ad.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.dratetia.support.climageloader.ImageConfig
import com.dratetia.support.climageloader.ImageLoader

/** Shows a transparent-image ad's picture as if the page showed through. */
class FakeTransparentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ImageView(context, attrs) {

    var image: String? = null
        set(value) {
            // Every assignment, even of the same URL or of null, hands a new request to
            // ImageLoader.
            field = value
            ImageLoader.displayImage(context, ImageConfig.Builder().url(value).imageView(this).build())
        }
}
