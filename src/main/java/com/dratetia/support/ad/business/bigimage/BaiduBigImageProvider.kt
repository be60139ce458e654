/*
 * Builds big-image ad views for Baidu feed ads, from either a raw SkyDexFeedNetworkResponse or a
 * BaiduAdData. Both paths inflate the same layout and size the image frame the same way: the
 * provider width less a 32dp margin, with a height taken from the picture's ratio or a 2:1
 * fallback. Each path then loads the main image through ImageLoader and sets the title text. Only
 * the response path shows or hides the logo, and only the BaiduAdData path passes the data to the
 * wrapper view.
 */
package com.dratetia.support.ad.business.bigimage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.updateLayoutParams
import cn.branonex.ce.SkyDexFeedNetworkResponse
import com.dratetia.support.ad.AdConfigHolder
import com.dratetia.support.ad.baidu.BaiduAdData
import com.dratetia.support.ad.baidu.feed.BaiduFeedAdapter
import com.dratetia.support.ad.business.R
import com.dratetia.support.ad.view.AdImageWrapperView
import com.dratetia.support.ad.view.LifecycleAdView
import com.dratetia.support.clutils.utils.AndroidUtils
import com.dratetia.support.clutils.utils.DensityUtils
import com.dratetia.support.climageloader.CacheStrategy
import com.dratetia.support.climageloader.ImageConfig
import com.dratetia.support.climageloader.ImageLoader

/**
 * The default width is 80% of the screen width from the SDK holder's context, worked out once when
 * the provider is built, so a 1080px screen gives 864px.
 */
class BaiduBigImageProvider(
    private val width: Int = (AndroidUtils.getScreenWidth(AdConfigHolder.AdSdkHolder.getInstance().context) * 0.8f).toInt()
) : BaiduFeedAdapter() {
    /**
     * Always returns the inflated view, never null, even though the return type allows it.
     */
    override fun createViewForResponse(container: LifecycleAdView, ad: SkyDexFeedNetworkResponse): View? {
        val view = LayoutInflater.from(container.context)
            .inflate(R.layout.provider_game_dialog_big_image_ad, parent, false)
        val ivContent = view.findViewById<AdImageWrapperView>(R.id.ivContent)
        val adLogo = view.findViewById<ImageView>(R.id.ad_logo)
        ivContent.updateLayoutParams<ViewGroup.LayoutParams> {
            // The 32dp margin is converted to pixels at the device density, so at density 3 a
            // width of 864 becomes 864 - 96 = 768.
            this.width = this@BaiduBigImageProvider.width - DensityUtils.dp2px(32f)
            // The picture ratio (height O00000o0() over width O00000o()) is used only when both are
            // positive. Otherwise the 2:1 fallback applies, so 768px wide gives 384px high.
            this.height = if (ad.O00000o() > 0 && ad.O00000o0() > 0) {
                this.width * ad.O00000o0() / ad.O00000o()
            } else {
                this.width * 320 / 640
            }
        }
        // Picks the first non-blank O00000Oo(), or else the first element of O00000oo(), which
        // must be a String, or else an empty URL.
        val imageUrl = if (!ad.O00000Oo().isNullOrBlank()) {
            ad.O00000Oo()
        } else if (!ad.O00000oo().isEmpty()) {
            ad.O00000oo()[0] as String
        } else {
            ""
        }
        val image = view.findViewById<ImageView>(R.id.image)
        ImageLoader.displayImage(
            image.context,
            ImageConfig.Builder()
                .url(imageUrl)
                .imageView(image)
                .build()
        )

        val tvAtlasTitle = view.findViewById<TextView>(R.id.tvAtlasTitle)
        tvAtlasTitle.text = ad.O000000o()

        // The logo view is hidden when O00000oO() is null or blank. Otherwise it is shown and
        // loaded with the SOURCE disk cache strategy, while the main image uses the builder's
        // default.
        if (ad.O00000oO().isNullOrBlank()) {
            adLogo.visibility = View.GONE
        } else {
            adLogo.visibility = View.VISIBLE
            ImageLoader.displayImage(
                container.context,
                ImageConfig.Builder()
                    .url(ad.O00000oO())
                    .diskCacheStrategy(CacheStrategy.SOURCE)
                    .imageView(adLogo)
                    .build()
            )
        }
        return view
    }

    /**
     * Works from already-parsed BaiduAdData, so it reads plain properties instead of the
     * response's accessor methods and handles no logo.
     */
    override fun createAdView(container: LifecycleAdView, parent: ViewGroup, data: BaiduAdData): View {
        val view = LayoutInflater.from(container.context)
            .inflate(R.layout.provider_game_dialog_big_image_ad, parent, false)
        val ivContent = view.findViewById<AdImageWrapperView>(R.id.ivContent)
        ivContent.updateLayoutParams<ViewGroup.LayoutParams> {
            this.width = this@BaiduBigImageProvider.width - DensityUtils.dp2px(32f)
            // The ratio applies only when both sizes are non-null. Multiplying before dividing
            // keeps integer precision, so 768 * 720 / 1280 = 432.
            this.height = if (data.pictureHeight != null && data.pictureWidth != null) {
                this.width * data.pictureHeight!! / data.pictureWidth!!
            } else {
                this.width * 320 / 640
            }
        }
        // The wrapper gets the data only after its layout params are set.
        ivContent.bindData(3, data)
        val image = view.findViewById<ImageView>(R.id.image)
        val imageUrl = data.imageUrl
        ImageLoader.displayImage(
            image.context,
            ImageConfig.Builder()
                .url(imageUrl)
                .imageView(image)
                .build()
        )

        val tvAtlasTitle = view.findViewById<TextView>(R.id.tvAtlasTitle)
        tvAtlasTitle.text = data.title
        return view
    }
}
