/*
 * Builds the big-image ad view for Baidu feed ads, either from a raw SDK response or from a
 * BaiduAdData. Both paths inflate the same layout and set the image to the provider width less
 * 32dp. They derive the image height from the picture's aspect ratio, or use a 2:1 fallback, then
 * fill in the image and title. The response path also shows or hides a logo. The width is fixed at
 * construction, so one instance sizes every view it creates the same way.
 */
package com.dratetia.support.ad.business.bigimage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.branonex.ce.SkyDexFeedNetworkResponse
import com.dratetia.support.ad.AdConfigHolder
import com.dratetia.support.ad.baidu.BaiduAdData
import com.dratetia.support.ad.baidu.feed.BaiduFeedAdapter
import com.dratetia.support.ad.business.R
import com.dratetia.support.ad.view.AdImageWrapperView
import com.dratetia.support.ad.view.LifecycleAdView
import com.dratetia.support.clutils.utils.AndroidUtils
import com.dratetia.support.clutils.utils.DensityUtils
import com.facebook.drawee.view.SimpleDraweeView

/**
 * The default width is 80% of the application's screen width, truncated to whole pixels; for a
 * 1080px screen that is 864.
 */
class BaiduProvider(private val width: Int = (AndroidUtils.getScreenWidth(AdConfigHolder.AdSdkHolder.getConfig().getApplication()) * 0.8f).toInt()) : BaiduFeedAdapter() {
    override fun createViewForResponse(container: LifecycleAdView, ad: SkyDexFeedNetworkResponse): View? {
        val itemView = LayoutInflater.from(container.context).inflate(R.layout.provider_dialog_big_image_ad, parent, false)
        val adLogo = itemView.findViewById<SimpleDraweeView>(R.id.ad_logo)
        val image = itemView.findViewById<SimpleDraweeView>(R.id.image)
        val layoutParams = image.layoutParams
        // Shrinks the image by the 32dp margin; with a width of 864 and dp2px(32f) returning 96,
        // the image is 768px wide.
        layoutParams.width = width - DensityUtils.dp2px(32f)
        val pictureWidth = ad.O00000o()
        val pictureHeight = ad.O00000o0()
        // Both values must be positive before dividing, so pictureWidth is never zero; otherwise the
        // 640x320 fallback is used.
        if (pictureWidth > 0 && pictureHeight > 0) {
            // Multiplying before dividing keeps precision in integer math: a 1280x720 picture at
            // 768px wide gives 768*720/1280 = 432.
            layoutParams.height = layoutParams.width * pictureHeight / pictureWidth
        } else {
            // The fallback height is half the image width in integer math, as in createAdView.
            layoutParams.height = layoutParams.width * 320 / 640
        }
        // Reassigning the layout params makes the view pick up the new width and height.
        image.layoutParams = layoutParams
        val mainImage: String? = ad.O00000Oo()
        val subImages = ad.O00000oo()
        // Prefers the main image when it is neither null nor blank, then the first entry of the
        // list read into subImages, and otherwise passes an empty string.
        image.setImageURI(if (!mainImage.isNullOrBlank()) mainImage else if (subImages.isNotEmpty()) ad.O00000oo()[0] else "")
        itemView.findViewById<TextView>(R.id.tvAtlasTitle).text = ad.O000000o()

        //logo
        if (ad.O00000oO().isNullOrBlank()) {
            // GONE, unlike INVISIBLE, also frees the logo's space in the layout.
            adLogo.visibility = View.GONE
        } else {
            adLogo.visibility = View.VISIBLE
            adLogo.setImageURI(ad.O00000oO())
        }
        return itemView
    }

    override fun createAdView(container: LifecycleAdView, parent: ViewGroup, data: BaiduAdData): View {
        val itemView = LayoutInflater.from(container.context).inflate(R.layout.provider_dialog_big_image_ad, parent, false)

        val imageWrapperView = itemView.findViewById<AdImageWrapperView>(R.id.ivContent)
        val image = itemView.findViewById<SimpleDraweeView>(R.id.image)
        val layoutParams = image.layoutParams
        val contentWidth = width - DensityUtils.dp2px(32f)
        layoutParams.width = contentWidth
        if (data.imageWidth != null && data.imageHeight != null) {
            // Both sizes must be non-null; the height scales with contentWidth, so a 1280x720
            // image at 768px gives 432.
            layoutParams.height = data.imageHeight!! * contentWidth / data.imageWidth!!
        } else {
            layoutParams.height = contentWidth * 320 / 640
        }
        image.layoutParams = layoutParams
        imageWrapperView.bindData(3, data)
        image.setImageURI(data.imageUrl)
        itemView.findViewById<TextView>(R.id.tvAtlasTitle).text = data.title
        return itemView
    }

}
