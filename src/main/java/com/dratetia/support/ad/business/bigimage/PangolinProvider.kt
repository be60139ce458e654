/*
 * Renders Pangolin ads in the big-image style as a PangolinExpressAdView. getAdWidth reports the
 * provider's pixel width converted to dp. createAdView inflates the big-image layout and sizes the
 * image to the width less 32dp. The height comes from the ad's image size, or from a 2:1 fallback,
 * and then the image and title are filled in.
 */
package com.dratetia.support.ad.business.bigimage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dratetia.support.ad.AdConfigHolder
import com.dratetia.support.ad.business.R
import com.dratetia.support.ad.pangolin.data.PangolinAdData
import com.dratetia.support.ad.pangolin.view.template.PangolinExpressAdView
import com.dratetia.support.ad.view.AdImageWrapperView
import com.dratetia.support.ad.view.LifecycleAdView
import com.dratetia.support.clutils.utils.AndroidUtils
import com.dratetia.support.clutils.utils.DensityUtils
import com.facebook.drawee.view.SimpleDraweeView

class PangolinProvider(private val width: Int = (AndroidUtils.getScreenWidth(AdConfigHolder.AdSdkHolder.getConfig().getApplication()) * 0.8f).toInt()) : PangolinExpressAdView() {

    override fun getAdWidth(context: Context): Float {
        // Converts to dp because the provider stores its width in pixels.
        return DensityUtils.px2dp(width)
    }

    override fun createAdView(container: LifecycleAdView, parent: ViewGroup, data: PangolinAdData): View {
        // attachToRoot is false, so the parent only supplies layout parameters and the caller must
        // add the returned view.
        val itemView = LayoutInflater.from(container.context).inflate(R.layout.provider_dialog_big_image_ad, parent, false)

        val imageWrapperView = itemView.findViewById<AdImageWrapperView>(R.id.ivContent)
        val image = itemView.findViewById<SimpleDraweeView>(R.id.image)
        val layoutParams = image.layoutParams
        val contentWidth = width - DensityUtils.dp2px(32f)
        layoutParams.width = contentWidth
        if (data.imageWidth != null && data.imageHeight != null) {
            layoutParams.height = data.imageHeight!! * contentWidth / data.imageWidth!!
        } else {
            // Integer math: a 768px content width gives a 384px height.
            layoutParams.height = contentWidth * 320 / 640
        }
        image.layoutParams = layoutParams
        imageWrapperView.bindData(3, data)
        image.setImageURI(data.imageUrl)
        itemView.findViewById<TextView>(R.id.tvAtlasTitle).text = data.title
        return itemView
    }

}
