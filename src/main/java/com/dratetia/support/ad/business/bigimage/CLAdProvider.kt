/*
 * Binds CLAdData into the big-image layout through the AdTemplate contract: layoutRes names the
 * layout, canBind accepts only CLAdData, and bind fills in the views. Because bind looks views up
 * in the container rather than inflating them, the layout must already be there when it runs.
 * Sizing matches the other big-image providers: the width less 32dp, with the height taken from
 * the data's image size or from a 2:1 fallback.
 */
package com.dratetia.support.ad.business.bigimage

import android.widget.TextView
import com.dratetia.support.ad.AdConfigHolder
import com.dratetia.support.ad.business.R
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.CLAdData
import com.dratetia.support.ad.view.AdImageWrapperView
import com.dratetia.support.ad.view.LifecycleAdView
import com.dratetia.support.ad.view.template.AdTemplate
import com.dratetia.support.clutils.utils.AndroidUtils
import com.dratetia.support.clutils.utils.DensityUtils
import com.facebook.drawee.view.SimpleDraweeView

class CLAdProvider(private val width: Int = (AndroidUtils.getScreenWidth(AdConfigHolder.AdSdkHolder.getConfig().getApplication()) * 0.8f).toInt()) : AdTemplate() {
    override val layoutRes: Int get() {
        return R.layout.provider_dialog_big_image_ad
    }

    override fun canBind(data: AdData) = data is CLAdData

    override fun bind(container: LifecycleAdView, data: AdData) {
        val imageWrapperView = container.findViewById<AdImageWrapperView>(R.id.ivContent)
        val image = container.findViewById<SimpleDraweeView>(R.id.image)
        val layoutParams = image.layoutParams
        val contentWidth = width - DensityUtils.dp2px(32f)
        layoutParams.width = contentWidth
        if (data.imageWidth != null && data.imageHeight != null) {
            // Both sizes must be non-null; for example, a 400x200 image at a content width of 768
            // gives 200*768/400 = 384.
            layoutParams.height = data.imageHeight!! * contentWidth / data.imageWidth!!
        } else {
            layoutParams.height = contentWidth * 320 / 640
        }
        image.layoutParams = layoutParams
        imageWrapperView.bindData(3, data)
        image.setImageURI(data.imageUrl)
        container.findViewById<TextView>(R.id.tvAtlasTitle).text = data.title
    }

}
