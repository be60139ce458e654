/*
 * Builds the big-image dialog views for GDT ads in three forms: a native picture ad, a native
 * video ad returned with its MediaView, and a GDTAdData ad. Each inflates a layout, sets the title
 * and sizes the picture area to the provider width less 32dp, with a height that follows the
 * picture's ratio. The width defaults to 80% of the screen width, read through the ad SDK holder's
 * context when the provider is built.
 */
package com.dratetia.support.ad.business.bigimage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.updateLayoutParams
import com.dratetia.support.ad.AdConfigHolder
import com.dratetia.support.ad.business.R
import com.dratetia.support.ad.gdt.data.GDTAdData
import com.dratetia.support.ad.gdt.nativead.GDTNativeAdView
import com.dratetia.support.ad.view.AdImageWrapperView
import com.dratetia.support.ad.view.LifecycleAdView
import com.dratetia.support.clutils.utils.AndroidUtils
import com.dratetia.support.clutils.utils.DensityUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.qq.e.ads.nativ.MediaView
import com.qq.e.ads.nativ.NativeUnifiedADData

/**
 * 大图广告样式
 */
class GdtProvider(
    private val width: Int = (AndroidUtils.getScreenWidth(AdConfigHolder.AdSdkHolder.getInstance().context) * 0.8f).toInt()
) : GDTNativeAdView() {

    /**
     * Returns null, so no view is built, when the pattern type gives no picture URL or the URL is
     * blank.
     */
    override fun createNativeView(container: LifecycleAdView, parent: ViewGroup, ad: NativeUnifiedADData): View? {
        val patternType = ad.adPatternType
        // Types 1 and 4 read imgUrl and type 3 reads the first entry of imgList. An empty imgList
        // or any other type gives null.
        val picUrl = when (patternType) {
            1 -> ad.imgUrl
            3 -> ad.imgList.getOrNull(0)
            4 -> ad.imgUrl
            else -> null
        }
        return if (!picUrl.isNullOrBlank()) {
            // Inflated without attaching, so parent only lends layout params and the caller adds
            // the returned view.
            val view =
                LayoutInflater.from(container.context).inflate(R.layout.provider_dialog_big_image_ad, parent, false)
            val ivContent = view.findViewById<AdImageWrapperView>(R.id.ivContent)
            val image = view.findViewById<SimpleDraweeView>(R.id.image)
            // The image is the provider width less 32dp, and its height keeps the ad's picture
            // ratio. Example: a 1080px screen gives 864px, less 96px at density 3 gives 768px, so
            // a 1280x720 picture becomes 432px high.
            image.updateLayoutParams<ViewGroup.LayoutParams> {
                this.width = this@GdtProvider.width - DensityUtils.dp2px(32f)
                // Float division keeps the fraction until toInt: 768 * 720 / 1280.0 gives 432.0,
                // so 432.
                this.height = ((this.width * ad.pictureHeight).toFloat() / ad.pictureWidth).toInt()
            }
            // The drawee view loads the picture from the URL string.
            image.setImageURI(picUrl)

            val tvAtlasTitle = view.findViewById<TextView>(R.id.tvAtlasTitle)
            tvAtlasTitle.text = ad.title
            view
        } else {
            null
        }
    }

    /**
     * In the video variant the ratio sizing goes on the ivContent wrapper, and the MediaView is
     * returned paired with the root view.
     */
    override fun createMediaPair(
        container: LifecycleAdView,
        parent: ViewGroup,
        ad: NativeUnifiedADData
    ): Pair<MediaView, View>? {
        // Unlike the picture path there is no URL check, so this always returns a pair.
        val view =
            LayoutInflater.from(container.context).inflate(R.layout.provider_dialog_big_image_gdt_video, parent, false)
        val ivContent = view.findViewById<AdImageWrapperView>(R.id.ivContent)
        val mediaView = view.findViewById<MediaView>(R.id.media_view)
        ivContent.updateLayoutParams<ViewGroup.LayoutParams> {
            this.width = this@GdtProvider.width - DensityUtils.dp2px(32f)
            // Same sizing as the picture path, here on the wrapper: a 1080x1920 video at 768px
            // wide gives 1365px.
            this.height = ((this.width * ad.pictureHeight).toFloat() / ad.pictureWidth).toInt()
        }
        val tvAtlasTitle = view.findViewById<TextView>(R.id.tvAtlasTitle)
        tvAtlasTitle.text = ad.title
        return Pair(mediaView, view)
    }

    /**
     * Always returns a view; the data is bound to ivContent before its image URL is set, even when
     * that URL is null.
     */
    override fun createView(container: LifecycleAdView, parent: ViewGroup, data: GDTAdData): View {
        val view =
            LayoutInflater.from(container.context).inflate(R.layout.provider_dialog_big_image_ad, parent, false)
        val ivContent = view.findViewById<AdImageWrapperView>(R.id.ivContent)
        val image = view.findViewById<SimpleDraweeView>(R.id.image)
        image.updateLayoutParams<ViewGroup.LayoutParams> {
            this.width = this@GdtProvider.width - DensityUtils.dp2px(32f)
            // Without both picture sizes a 2:1 fallback is used, so 768px wide gives 384px high.
            // Integer division truncates.
            this.height = if (data.pictureHeight != null && data.pictureWidth != null) {
                // Integer math multiplies first: 768 * 720 / 1280 gives 432, while dividing first
                // would lose the ratio.
                this.width * data.pictureHeight!! / data.pictureWidth!!
            } else {
                this.width * 320 / 640
            }
        }
        ivContent.bindData(3, data)
        image.setImageURI(data.imageUrl)

        val tvAtlasTitle = view.findViewById<TextView>(R.id.tvAtlasTitle)
        tvAtlasTitle.text = data.title
        return view
    }

}
