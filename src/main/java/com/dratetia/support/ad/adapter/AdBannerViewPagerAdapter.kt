/*
 * Pager adapter that turns an AdItemAdapter into banner pages. It maps each page to an item index,
 * then creates and binds a fresh view for each page.
 */
package com.dratetia.support.ad.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * Pages of an AdItemAdapter's items: page i shows item i mod the count. With two items or more the
 * pages go on without end, so the banner turns from its last item to its first.
 */
class AdBannerViewPagerAdapter : PagerAdapter() {
    private var adapter: AdItemAdapter? = null
    private val itemCount: Int get() = adapter?.getItemCount() ?: 0

    fun setAdapter(adapter: AdItemAdapter) {
        this.adapter = adapter
        notifyDataSetChanged()
    }

    /** The item index of a page. */
    fun getItem(position: Int): Int = if (itemCount > 0) position % itemCount else position

    /**
     * One item gives a single fixed page and none gives no pages; with 3 items, page 7 shows item
     * 7 % 3 = 1.
     */
    override fun getCount(): Int = if (itemCount > 1) Int.MAX_VALUE else itemCount

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // setAdapter must come first; the pager asks for pages only when the count is above 0.
        val itemAdapter = adapter!!
        val type = itemAdapter.getItemViewType(getItem(position))
        return itemAdapter.createView(container, type).also {
            itemAdapter.bindView(it, type)
            container.addView(it)
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)

    /**
     * POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, for example after
     * setAdapter.
     */
    override fun getItemPosition(obj: Any): Int = POSITION_NONE
}
