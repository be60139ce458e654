/*
 * Builds GDT native big-image ad views for a panel narrower than the screen. Every image container
 * is sized from a width fixed at construction, by default 80% of the screen width, less 32 dp.
 * Still-image native ads, pre-wrapped GDTAdData and video ads each inflate a game-dialog layout,
 * set the container's width and height, and fill in the title; the two image paths also load the
 * picture via ImageLoader. createLayoutParams places the resulting view, wrap-sized, in the
 * bottom-right corner, 50 dp above the bottom.
 */
package com.dratetia.support.ad.business.bigimage

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.dratetia.support.ad.AdConfigHolder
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

/**
 * The default width is computed once, at construction, from the Application held by
 * AdConfigHolder. For example, a 1080 px screen gives 864 px.
 */
class GdtBigImageProvider(private val width: Int = (AndroidUtils.getScreenWidth(AdConfigHolder.getInstance().getApplication()) * 0.8f).toInt() ): GDTNativeAdView() {

    override fun createNativeView(
        container: LifecycleAdView,
        parent: ViewGroup,
        ad: NativeUnifiedADData
    ): View? {
        var imageUrl: String? = null
        // Types 1 and 4 use imgUrl and type 3 uses the first imgList entry. Any other type, or a
        // blank result, makes the method return null.
        when (ad.adPatternType) {
            1 -> imageUrl = ad.imgUrl
            3 -> imageUrl = ad.imgList.getOrNull(0)
            4 -> {
                imageUrl = ad.imgUrl
            }
        }
        if (!imageUrl.isNullOrBlank()) {
            val view = LayoutInflater.from(container.context)
                .inflate(R.layout.provider_game_dialog_big_image_ad, parent, false)
            val imageWrapper = view.findViewById<AdImageWrapperView>(R.id.ivContent)
            imageWrapper.layoutParams.apply {
                width = this@GdtBigImageProvider.width - DensityUtils.dp2px(32f)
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

    override fun createLayoutParams(): FrameLayout.LayoutParams? {
        return FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
             // Right|Bottom gravity with a 50 dp bottom margin pins the view near the lower-right
             // corner of a FrameLayout parent.
             gravity = Gravity.RIGHT or Gravity.BOTTOM
            setMargins(0,0,0,DensityUtils.dp2px(50f))
        }
    }

    override fun createView(
        container: LifecycleAdView,
        parent: ViewGroup,
        data: GDTAdData
    ): View {
        val view = LayoutInflater.from(container.context)
            .inflate(R.layout.provider_game_dialog_big_image_ad, parent, false)
        val imageWrapper = view.findViewById<AdImageWrapperView>(R.id.ivContent)
        imageWrapper.layoutParams.apply {
            val contentWidth = this@GdtBigImageProvider.width - DensityUtils.dp2px(32f)
            width = contentWidth
            // Here the ratio comes from GDTAdData and is computed in integer math. For example,
            // with 32 dp equal to 96 px, 864 − 96 = 768 px of width, and a 1200×800 image gives
            // 800*768/1200 = 512 px. Without both dimensions the height is 768*320/640 = 384 px.
            height = if (data.imageHeight != null && data.imageWidth != null) {
                data.imageHeight!! * contentWidth / data.imageWidth!!
            } else {
                contentWidth * 320 / 640
            }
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
        val view = LayoutInflater.from(container.context)
            .inflate(R.layout.provider_game_dialog_big_image_gdt_video, parent, false)
        val imageWrapper = view.findViewById<AdImageWrapperView>(R.id.ivContent)
        val mediaView = view.findViewById<MediaView>(R.id.media_view)
        imageWrapper.layoutParams.apply {
            width = this@GdtBigImageProvider.width - DensityUtils.dp2px(32f)
            // The height follows the video's picture ratio, using the same Int-then-float division
            // as the still-image native path.
            height = (width * ad.pictureHeight / ad.pictureWidth.toFloat()).toInt()
            imageWrapper.layoutParams = this
        }
        view.findViewById<TextView>(R.id.tvAtlasTitle).text = ad.title
        return mediaView to view
    }
}
