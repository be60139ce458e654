/*
 * Binds an AdData into the big-image ad layout by sizing the image container from the screen width
 * less 24 dp, loading the picture through ImageLoader and setting the title. The container's
 * height follows the ad image's own aspect ratio, or a 2:1 box when a dimension is missing.
 * canBind accepts any data, so this template is always eligible.
 */
package com.dratetia.support.ad.business.bigimage

import android.widget.ImageView
import android.widget.TextView
import com.dratetia.support.ad.business.R
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.view.AdImageWrapperView
import com.dratetia.support.ad.view.LifecycleAdView
import com.dratetia.support.ad.view.template.AdTemplate
import com.dratetia.support.climageloader.ImageConfig
import com.dratetia.support.climageloader.ImageLoader
import com.dratetia.support.clutils.utils.AndroidUtils
import com.dratetia.support.clutils.utils.DensityUtils

class BigImageAdBinder : AdTemplate() {
    override fun bind(container: LifecycleAdView, data: AdData) {
        val ivContent = container.findViewById<AdImageWrapperView>(R.id.ivContent)
        ivContent.layoutParams.apply {
            val contentWidth = AndroidUtils.getScreenWidth(container.context) - DensityUtils.dp2px(24)
            // The height uses integer math. For example, a content width of 1008 px and a 1200×800
            // image give 1008*800/1200 = 672 px, and without both dimensions 1008*320/640 = 504
            // px.
            height = if (data.imageHeight != null && data.imageWidth != null) {
                contentWidth * data.imageHeight!! / data.imageWidth!!
            } else {
                contentWidth * 320 / 640 //默认
            }
            // Only the height is changed, so the width stays as the layout defines it. Assigning
            // the params back, not just mutating them, makes the view request a new layout.
            ivContent.layoutParams = this
        }
        ivContent.bindData(3, data)
        container.findViewById<ImageView>(R.id.image).let {
            ImageLoader.load(it.context, ImageConfig.Builder()
                .load(data.imageUrl).into(it).build())
        }
        container.findViewById<TextView>(R.id.tvAtlasTitle).run {
            text = data.title
        }
    }

    override fun canBind(data: AdData) = true

    /**
     * The getter reads layoutId only when it is called, so declaring that field below does not
     * matter.
     */
    override val layoutRes get() = layoutId

    private val layoutId = R.layout.clad_provider_big_image_ad
}
