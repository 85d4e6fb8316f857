/*
 * setData swaps in a whole new list and tells the pager to rebuild. instantiateItem attaches the
 * view at a position and returns that same view as the page's key, and destroyItem detaches it.
 */
package com.alrevo.run.find.ui.adapter

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

/**
 * Pages a fixed list of views; each page object is its view.
 */
class ViewListPagerAdapter : PagerAdapter() {
    private var views: List<View> = emptyList()

    fun setData(views: List<View>) {
        this.views = views
        notifyDataSetChanged()
    }

    override fun getCount() = views.size

    /**
     * Pages are matched by identity rather than equals, because each key instantiateItem returns
     * is the view itself.
     */
    override fun isViewFromObject(view: View, item: Any) = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(views[position])
        return views[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }
}
