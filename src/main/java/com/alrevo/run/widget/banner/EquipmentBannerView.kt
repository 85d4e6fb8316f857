/*
 * Wraps a ViewPager that fills the frame and feeds it pages through MZPagerAdapter. setData
 * installs a new adapter. For each page, the adapter asks the creator for a fresh holder, lets it
 * build and bind the view for that item, and routes taps back to onPageClick, which subclasses
 * override. The adapter also keeps the view that ViewPager marks as primary.
 */
package com.alrevo.run.widget.banner

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Pages of banners in a ViewPager; each page's view comes from a holder the creator gives.
 */
open class EquipmentBannerView<T>(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    val viewPager = ViewPager(context)

    init {
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun addOnPageChangeListener(listener: ViewPager.OnPageChangeListener) {
        viewPager.addOnPageChangeListener(listener)
    }

    fun setData(data: List<T>?, creator: BannerViewCreator<out BannerHolder<*>>) {
        // Each call replaces the adapter, and a null list gives zero pages.
        viewPager.adapter = MZPagerAdapter(data ?: emptyList(), creator, this)
    }

    /** Called with the page's view when a page is tapped. */
    open fun onPageClick(view: View, position: Int) {
    }

    class MZPagerAdapter<T>(
            private val data: List<T>,
            private val creator: BannerViewCreator<out BannerHolder<*>>,
            private val banner: EquipmentBannerView<*>) : PagerAdapter() {

        /**
         * Null until ViewPager first calls setPrimaryItem, so getmCurrentView throws before then.
         */
        private var currentView: View? = null

        /** The view of the page now shown. */
        fun getmCurrentView(): View = currentView!!

        override fun getCount(): Int = data.size

        /**
         * instantiateItem returns the page view itself as the key, so the match is by identity.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

        @Suppress("UNCHECKED_CAST")
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // A new holder per page, and the unchecked cast treats it as a holder of this
            // adapter's item type.
            val holder = creator.createHolder() as BannerHolder<T>
            val view = holder.createView(container.context)
            holder.bindView(container.context, position, data[position])
            view.setOnClickListener { banner.onPageClick(it, position) }
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
            super.setPrimaryItem(container, position, obj)
            currentView = obj as View
        }
    }
}
