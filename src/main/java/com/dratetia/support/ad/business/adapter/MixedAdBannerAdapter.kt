package com.dratetia.support.ad.business.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.dratetia.support.ad.business.MixedAdBannerView
import com.dratetia.support.ad.data.AdData

/** The banner's pages: one MixedInfoAdAdapter page per ad. */
class MixedAdBannerAdapter(private val banner: MixedAdBannerView) : PagerAdapter() {
    private val ads = mutableListOf<AdData>()

    fun getAdAt(position: Int): AdData? = ads.getOrNull(position)

    override fun getCount(): Int = ads.size

    fun setData(data: List<AdData>) {
        ads.clear()
        ads.addAll(data)
        notifyDataSetChanged()
    }

    /** Replaces the ads with the same id and adds the others. */
    fun updateData(data: List<AdData>) {
        data.forEach { ad ->
            val index = ads.indexOfFirst { it.id == ad.id }
            if (index < 0) ads.add(ad) else ads[index] = ad
        }
        notifyDataSetChanged()
    }

    /** Lets the shown ads go from the banner. */
    fun release() = ads.forEach { it.unbindContainer(banner) }

    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        MixedInfoAdAdapter(container.context).apply {
            adContainer = banner
            createAdView(ads[position])
            container.addView(this)
        }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun getItemPosition(obj: Any): Int = POSITION_NONE
}
