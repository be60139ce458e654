/*
 * Binds own-server ads (CLAdData) into the shared big-image layout; each subclass is the same
 * binder limited to certain show types. The four subclasses cover all six ShowType values, each
 * exactly once.
 */
package com.dratetia.support.ad.business.factory.provider.banner

import android.widget.ImageView
import android.widget.TextView
import com.dratetia.support.ad.business.R
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.CLAdData
import com.dratetia.support.ad.data.ShowType
import com.dratetia.support.ad.view.AdImageWrapperView
import com.dratetia.support.ad.view.LifecycleAdView
import com.dratetia.support.ad.view.template.AdTemplate
import com.dratetia.support.climageloader.ImageConfig
import com.dratetia.support.climageloader.ImageLoader

/** The banner style (10003): an own ad of the given show types, as its picture and title. */
abstract class BannerProvider(private vararg val showTypes: ShowType) : AdTemplate() {
    override val layoutRes: Int get() = R.layout.clad_provider_big_image_ad

    /**
     * SDK ads never bind here, whatever their show type.
     */
    override fun canBind(data: AdData) = data is CLAdData && data.showType in showTypes

    override fun bind(container: LifecycleAdView, data: AdData) {
        container.findViewById<AdImageWrapperView>(R.id.ivContent).bindData(3, data)
        // The picture URL falls back from imageUrl to coverUrl when imageUrl is null.
        ImageLoader.displayImage(container.context, ImageConfig.Builder().url(data.imageUrl ?: data.coverUrl)
            .imageView(container.findViewById<ImageView>(R.id.image)).build())
        // The title falls back to desc only when null; an empty title is kept.
        container.findViewById<TextView>(R.id.tvAtlasTitle).text = data.title ?: data.desc
    }
}

/** A splash resource (video) ad, shown by its cover. */
class SplashProvider : BannerProvider(ShowType.SplashVideo)

/** A picture ad. */
class NativeProvider : BannerProvider(ShowType.Image, ShowType.Mixed)

/** A video or offline-page ad, shown by its cover. */
class FullscreenProvider : BannerProvider(ShowType.Video, ShowType.OfflineWeb)

/** A text ad. */
class NewsProvider : BannerProvider(ShowType.Text)
