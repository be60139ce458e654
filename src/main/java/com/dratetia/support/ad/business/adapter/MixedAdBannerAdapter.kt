/*
 * Feeds the banner's ViewPager from a mutable ad list; every data change rebuilds all pages, and
 * release unbinds each ad from the banner.
 */
package com.dratetia.support.ad.business.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.dratetia.support.ad.business.MixedAdBannerView
import com.dratetia.support.ad.data.AdData

/**
 * The banner's pages: one MixedInfoAdAdapter page per ad. With two ads or more the pages go on without
 * end, page i showing ad i mod the count, so the banner turns from its last ad to its first.
 */
class MixedAdBannerAdapter(private val banner: MixedAdBannerView) : PagerAdapter() {
    private val ads = mutableListOf<AdData>()

    /**
     * Wraps the same way as the pages: with three ads, position 7 gives ad 1; an empty list gives
     * null.
     */
    fun getAdAt(position: Int): AdData? = if (ads.isEmpty()) null else ads[position % ads.size]

    /**
     * One ad gives a single page with no wrap, and no ads gives no pages, so the pager asks for no
     * page to build.
     */
    override fun getCount(): Int = if (ads.size > 1) Int.MAX_VALUE else ads.size

    fun setData(data: List<AdData>) {
        ads.clear()
        ads.addAll(data)
        notifyDataSetChanged()
    }

    /** Replaces the ads with the same id and adds the others. */
    fun updateData(data: List<AdData>) {
        data.forEach { ad ->
            val index = ads.indexOfFirst { it.id == ad.id }
            // New ids go to the end; an id repeated within data overwrites the copy added just
            // before it.
            if (index < 0) ads.add(ad) else ads[index] = ad
        }
        notifyDataSetChanged()
    }

    /** Lets the shown ads go from the banner. */
    fun release() = ads.forEach { it.unbindContainer(banner) }

    /**
     * The page itself is the key object, which isViewFromObject checks by identity.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        MixedInfoAdAdapter(container.context).apply {
            adContainer = banner
            createAdView(ads[position % ads.size])
            container.addView(this)
        }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    /**
     * POSITION_NONE makes the pager drop and recreate every page on each notifyDataSetChanged.
     */
    override fun getItemPosition(obj: Any): Int = POSITION_NONE
}
