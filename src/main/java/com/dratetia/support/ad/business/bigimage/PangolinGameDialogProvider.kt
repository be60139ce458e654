/*
 * Builds the game-dialog big-image view for a Pangolin express ad. It inflates the layout, sizes
 * ivContent to the provider width less 32dp with the picture's ratio, binds the ad to it, loads
 * the image through ImageLoader and sets the title. The width defaults to 80% of the screen width
 * and is also what getAdWidth reports, in dp.
 */
package com.dratetia.support.ad.business.bigimage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.updateLayoutParams
import com.dratetia.support.ad.AdConfigHolder
import com.dratetia.support.ad.business.R
import com.dratetia.support.ad.pangolin.data.PangolinAdData
import com.dratetia.support.ad.pangolin.view.template.PangolinExpressAdView
import com.dratetia.support.ad.view.AdImageWrapperView
import com.dratetia.support.ad.view.LifecycleAdView
import com.dratetia.support.clutils.utils.AndroidUtils
import com.dratetia.support.clutils.utils.DensityUtils
import com.dratetia.support.climageloader.ImageConfig
import com.dratetia.support.climageloader.ImageLoader

/**
 * 大图广告样式
 */
class PangolinGameDialogProvider(
    private val width: Int = (AndroidUtils.getScreenWidth(AdConfigHolder.AdSdkHolder.getInstance().context) * 0.8f).toInt()
) : PangolinExpressAdView() {

    /**
     * Uses the same layout, sizing and 2:1 fallback as the other providers. The ad is bound to
     * ivContent before the image is requested.
     */
    override fun createAdView(container: LifecycleAdView, parent: ViewGroup, data: PangolinAdData): View {
        // Inflated without attaching, so the caller adds the returned view to parent.
        val view = LayoutInflater.from(container.context)
            .inflate(R.layout.provider_game_dialog_big_image_ad, parent, false)
        val ivContent = view.findViewById<AdImageWrapperView>(R.id.ivContent)
        ivContent.updateLayoutParams<ViewGroup.LayoutParams> {
            this.width = this@PangolinGameDialogProvider.width - DensityUtils.dp2px(32f)
            this.height = if (data.pictureHeight != null && data.pictureWidth != null) {
                // Example: 864px less 96px at density 3 gives 768px; a 1000x500 picture gives
                // 384px high, the same as the 2:1 fallback.
                this.width * data.pictureHeight!! / data.pictureWidth!!
            } else {
                this.width * 320 / 640
            }
        }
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
        // The title comes from data.title with no fallback to the description, unlike
        // BannerProvider.
        tvAtlasTitle.text = data.title
        return view
    }

    /**
     * Reports the full provider width in dp, not the image width, which is 32dp narrower. Example:
     * 864px at density 3 is about 288dp.
     */
    override fun getAdWidth(context: Context): Float {
        return DensityUtils.px2dp(width).toFloat()
    }

}
