/*
 * Fills the big-image ad layout for CLAdData. canBind accepts only that type, and layoutRes
 * supplies the layout that bind fills in. bind looks up every view inside the container, so it
 * depends on the layoutRes layout already being in place there. Sizing follows the same rules as
 * the Baidu big-image provider: the width less a 32dp margin, with the height from the picture
 * ratio or 2:1.
 */
package com.dratetia.support.ad.business.bigimage

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.updateLayoutParams
import com.dratetia.support.ad.AdConfigHolder
import com.dratetia.support.ad.business.R
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.CLAdData
import com.dratetia.support.ad.view.AdImageWrapperView
import com.dratetia.support.ad.view.LifecycleAdView
import com.dratetia.support.ad.view.template.AdTemplate
import com.dratetia.support.clutils.utils.AndroidUtils
import com.dratetia.support.clutils.utils.DensityUtils
import com.dratetia.support.climageloader.ImageConfig
import com.dratetia.support.climageloader.ImageLoader

/**
 * 大图广告样式
 */
class ClBigImageProvider(
    private val width: Int = (AndroidUtils.getScreenWidth(AdConfigHolder.AdSdkHolder.getInstance().context) * 0.8f).toInt()
) : AdTemplate() {

    /**
     * The same layout resource that BaiduBigImageProvider inflates, so the view ids match across
     * both providers.
     */
    private val layoutId = R.layout.provider_game_dialog_big_image_ad

    override val layoutRes: Int
        get() = layoutId

    /**
     * Any AdData that is not a CLAdData is rejected, even though bind itself accepts the base
     * type.
     */
    override fun canBind(data: AdData): Boolean {
        return data is CLAdData
    }

    override fun bind(container: LifecycleAdView, data: AdData) {
        val ivContent = container.findViewById<AdImageWrapperView>(R.id.ivContent)
        ivContent.updateLayoutParams<ViewGroup.LayoutParams> {
            this.width = this@ClBigImageProvider.width - DensityUtils.dp2px(32f)
            // With both sizes present, a 768px frame and a 1080x1920 picture give 768 * 1920 /
            // 1080 = 1365px high. Without them, the height is 384.
            this.height = if (data.pictureHeight != null && data.pictureWidth != null) {
                this.width * data.pictureHeight!! / data.pictureWidth!!
            } else {
                this.width * 320 / 640
            }
        }
        // The data is bound to the wrapper only after its size is fixed.
        ivContent.bindData(3, data)
        val image = container.findViewById<ImageView>(R.id.image)
        val imageUrl = data.imageUrl
        ImageLoader.displayImage(
            image.context,
            ImageConfig.Builder()
                .url(imageUrl)
                .imageView(image)
                .build()
        )
        // The title comes straight from data.title, with no blank check.
        val tvAtlasTitle = container.findViewById<TextView>(R.id.tvAtlasTitle)
        tvAtlasTitle.text = data.title
    }

}
