/*
 * Supplies the view for Pangolin ads in the big-image slot. It reports the ad width as the full
 * screen width in dp and builds a card from the shared big-image layout. The card's image
 * container gets a fixed 2:1 height, the picture is loaded through ImageLoader and the title is
 * filled in.
 */
package com.dratetia.support.ad.business.bigimage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dratetia.support.ad.business.R
import com.dratetia.support.ad.pangolin.data.PangolinAdData
import com.dratetia.support.ad.pangolin.view.template.PangolinExpressAdView
import com.dratetia.support.ad.view.AdImageWrapperView
import com.dratetia.support.ad.view.LifecycleAdView
import com.dratetia.support.climageloader.ImageConfig
import com.dratetia.support.climageloader.ImageLoader
import com.dratetia.support.clutils.utils.AndroidUtils
import com.dratetia.support.clutils.utils.DensityUtils

class PangolinBigImageProvider :
    PangolinExpressAdView() {

    /**
     * The width is the display's full pixel width converted to dp, with no side margin subtracted.
     * This differs from the 24 dp inset used for the container height below.
     */
    override fun getAdWidth(context: Context) =
        DensityUtils.px2dp(context.resources.displayMetrics.widthPixels)

    override fun createAdView(
        container: LifecycleAdView,
        parent: ViewGroup,
        data: PangolinAdData
    ): View {
        val view = LayoutInflater.from(container.context)
            .inflate(R.layout.clad_provider_big_image_ad, parent, false)
        val imageWrapper = view.findViewById<AdImageWrapperView>(R.id.ivContent)
        imageWrapper.layoutParams.apply {
            // The height ignores the ad's own image size. For example, a content width of 1008 px
            // always gives 1008*320/640 = 504 px, and the width stays as the layout defines it.
            height = (AndroidUtils.getScreenWidth(view.context) - DensityUtils.dp2px(24)) * 320 / 640
            imageWrapper.layoutParams = this
        }
        imageWrapper.bindData(3, data)
        view.findViewById<ImageView>(R.id.image).let {
            ImageLoader.load(it.context, ImageConfig.Builder()
                .load(data.imageUrl).into(it).build())
        }
        view.findViewById<TextView>(R.id.tvAtlasTitle).text = data.title
        return view
    }

}
