/*
 * Builds big-image ad views for the GDT native SDK along three paths: unified native ads with a
 * still image, ads already wrapped as GDTAdData, and video ads that need a MediaView. Each path
 * inflates a layout, sizes the image container from the screen width less 24 dp, and sets the
 * title. The two image paths also load the picture through ImageLoader. The native and video paths
 * take the height from the ad's own picture ratio, while the GDTAdData path uses a fixed 2:1 box.
 */
package com.dratetia.support.ad.business.bigimage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dratetia.support.ad.business.R
import com.dratetia.support.ad.gdt.data.GDTAdData
import com.dratetia.support.ad.gdt.nativead.GDTNativeAdView
import com.dratetia.support.ad.view.AdImageWrapperView
import com.dratetia.support.ad.view.LifecycleAdView
import com.dratetia.support.climageloader.ImageConfig
import com.dratetia.support.climageloader.ImageLoader
import com.dratetia.support.clutils.utils.AndroidUtils
import com.dratetia.support.clutils.utils.DensityUtils
import com.qq.e.ads.nativ.MediaView
import com.qq.e.ads.nativ.NativeUnifiedADData

class CladBigImageProvider : GDTNativeAdView() {

    override fun createNativeView(
        container: LifecycleAdView,
        parent: ViewGroup,
        ad: NativeUnifiedADData
    ): View? {
        // Pattern types 1 and 4 read imgUrl and type 3 reads the first imgList entry. Any other
        // type, or an empty list, leaves the URL null, so no view is built.
        var imageUrl: String? = null
        when (ad.adPatternType) {
            1 -> imageUrl = ad.imgUrl
            3 -> imageUrl = ad.imgList.getOrNull(0)
            4 -> {
                imageUrl = ad.imgUrl
            }
        }
        // A null or blank URL yields null rather than a card with no picture.
        if (!imageUrl.isNullOrBlank()) {
            val view = LayoutInflater.from(container.context)
                .inflate(R.layout.clad_provider_big_image_ad, parent, false)
            val imageWrapper = view.findViewById<AdImageWrapperView>(R.id.ivContent)
            imageWrapper.layoutParams.apply {
                width = AndroidUtils.getScreenWidth(view.context) - DensityUtils.dp2px(24)
                // width * pictureHeight is computed as an Int before the float divide. For
                // example, 1008 px wide with a 1280×720 picture gives 1008*720/1280f = 567 px.
                height = (width * ad.pictureHeight / ad.pictureWidth.toFloat()).toInt()
                imageWrapper.layoutParams = this
            }
            view.findViewById<ImageView>(R.id.image).let {
                ImageLoader.load(it.context, ImageConfig.Builder()
                    .load(imageUrl).into(it).build())
            }
            view.findViewById<TextView>(R.id.tvAtlasTitle).text = ad.title
            return view
        } else {
            return null
        }
    }

    override fun createView(container: LifecycleAdView, parent: ViewGroup, data: GDTAdData): View {
        val view = LayoutInflater.from(container.context)
            .inflate(R.layout.clad_provider_big_image_ad, parent, false)
        val imageWrapper = view.findViewById<AdImageWrapperView>(R.id.ivContent)
        imageWrapper.layoutParams.apply {
            // This is a fixed 2:1 height that ignores the ad's image size, computed as (screen
            // width − 24 dp) * 320 / 640. The width is left as the layout defines it.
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

    override fun createMediaPair(
        container: LifecycleAdView,
        parent: ViewGroup,
        ad: NativeUnifiedADData
    ): Pair<MediaView, View>? {
        // A separate video layout holds the MediaView. No image is loaded here; the media view and
        // root view are returned together as a pair.
        val view = LayoutInflater.from(container.context)
            .inflate(R.layout.provider_dialog_big_image_gdt_video, parent, false)
        val imageWrapper = view.findViewById<AdImageWrapperView>(R.id.ivContent)
        val mediaView = view.findViewById<MediaView>(R.id.media_view)
        imageWrapper.layoutParams.apply {
            val context = view.context
            width = (context.resources.displayMetrics.widthPixels.toFloat() - DensityUtils.dp2px(24f)).toInt()
            height = (width * ad.pictureHeight / ad.pictureWidth.toFloat()).toInt()
            imageWrapper.layoutParams = this
        }
        view.findViewById<TextView>(R.id.tvAtlasTitle).text = ad.title
        return mediaView to view
    }
}
