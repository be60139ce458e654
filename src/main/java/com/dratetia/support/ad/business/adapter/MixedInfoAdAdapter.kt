/*
 * Builds the view for one ad in an image-and-text item layout. It inflates the item, fills the
 * title, subtitle and source lines, and binds the wrapper. It then loads the image through
 * ImageLoader, attaches the item to this adapter and returns it. An ad without an image URL gets a
 * bare View instead, which is returned without being added to the adapter.
 */
package com.dratetia.support.ad.business.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dratetia.support.ad.business.R
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.AdType
import com.dratetia.support.ad.view.AdImageWrapperView
import com.dratetia.support.ad.view.AdPlaybackListener
import com.dratetia.support.climageloader.ImageConfig
import com.dratetia.support.climageloader.ImageLoader

class MixedInfoAdAdapter(context: Context) : BaseAdAdapter(context) {
    override fun createAdView(ad: AdData): View {
        val url = ad.imageUrl
        if (url.isNullOrEmpty()) {
            return View(context)
        }

        // attachToRoot is false, so the item itself is returned here rather than the adapter, and
        // it gains its parent only through the addView call at the end.
        val rootView =
            LayoutInflater.from(context).inflate(R.layout.clad_mixed_info_item, this, false)
        val adWrapperView =
            rootView.findViewById<AdImageWrapperView>(R.id.cl_msg_wrapper)
        val imageView = rootView.findViewById<ImageView>(R.id.clmsg_iv)
        val titleView = rootView.findViewById<TextView>(R.id.cl_msg_title)
        val contentView = rootView.findViewById<TextView>(R.id.cl_msg_cotent)//副标题
        val sourceTv = rootView.findViewById<TextView>(R.id.cl_msg_source)

        if (ad.title.isNullOrBlank()) {
            titleView.text = ad.content
        } else {
            titleView.text = ad.title
            // length() is the title just set. The content line shows as a subtitle only when the
            // title is under 20 characters. A blank title puts content in titleView and leaves
            // contentView as the layout sets it.
            if (titleView.length() < 20) {
                contentView.visibility = View.VISIBLE
                contentView.text = ad.content
            } else {
                contentView.visibility = View.GONE
            }
        }
        adWrapperView.bindData(2, ad)
        // The image request targets the item's ImageView, so the picture appears in the inflated
        // item once the loader delivers it.
        val config = ImageConfig.Builder().url(ad.imageUrl).imageView(imageView)
        ImageLoader.displayImage(rootView.context, config.build())
        // A non-blank source always wins. Without one, only ads whose adType is AdType.Ad get the
        // fixed label, and every other type clears the line.
        if (!ad.source.isNullOrBlank()) {
            sourceTv.text = ad.source
        } else {
            when (ad.adType) {
                AdType.Ad -> sourceTv.text = "广告"
                else -> sourceTv.text = ""
            }
        }

        // A click on the item sends notifyPause and then notifyResume to adContainer, always in
        // that order.
        rootView.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View?) {
                ad.notifyPause(adContainer as AdPlaybackListener)
                ad.notifyResume(adContainer as AdPlaybackListener)
            }
        })
        // The item is attached to this adapter as well as returned, so the caller receives a view
        // that already has a parent.
        addView(rootView)
        return rootView
    }
}
