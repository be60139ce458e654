/*
 * Binds ads whose display type is TransparentImage. It resizes the wrapper view to the width and
 * height fixed at construction and passes it the data. It then sets the fake transparent view's
 * image from imageUrl and shows or hides the whole container.
 */
package com.dratetia.support.ad.view.template

import android.view.View
import android.view.ViewGroup
import androidx.core.view.updateLayoutParams
import com.dratetia.support.ad.R
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.ImageDisplayType
import com.dratetia.support.ad.view.AdImageWrapperView
import com.dratetia.support.ad.view.FakeTransparentView
import com.dratetia.support.ad.view.LifecycleAdView

internal class TransparentImageTemplate(private val width: Int, private val height: Int) : AdTemplate() {

    private val layoutId = R.layout.clad_single_transparent_item

    override fun canBind(data: AdData): Boolean {
        return data.displayType == ImageDisplayType.TransparentImage
    }

    override fun bind(container: LifecycleAdView, data: AdData) {
        // Both lookups assume the layoutRes layout is already inflated into container.
        val wrapper = container.findViewById<AdImageWrapperView>(R.id.clad_ad_wrapper)
        // updateLayoutParams edits the wrapper's existing layout params and reapplies them, so the
        // fixed size overrides any size from the XML.
        wrapper.updateLayoutParams<ViewGroup.LayoutParams> {
            this.width = this@TransparentImageTemplate.width
            this.height = this@TransparentImageTemplate.height
        }

        wrapper.bindData(2, data)

        val transparentView = container.findViewById<FakeTransparentView>(R.id.clad_fake_transparent_view)

        val imageUrl = data.imageUrl
        // Without an image URL the entire container becomes GONE, even though the wrapper was
        // already sized and bound above. With a URL it is forced VISIBLE.
        if (imageUrl != null) {
            transparentView.image = imageUrl
            container.visibility = View.VISIBLE
        } else {
            container.visibility = View.GONE
        }
    }

    override fun onRelease() {
    }

    /**
     * Returns the id cached in layoutId, so every call yields the same layout.
     */
    override val layoutRes: Int
        get() = layoutId

}
