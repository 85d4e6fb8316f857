/*
 * Adds a self-rescheduling runnable on top of EquipmentBannerView and forwards page taps to one
 * registered listener.
 */
package com.alrevo.run.widget.banner

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * Banner pages that turn by themselves every three seconds once started and report taps.
 */
class HomeBannerView<T>(context: Context, attrs: AttributeSet?) : EquipmentBannerView<T>(context, attrs) {

    interface OnBannerPageClickListener {
        fun onPageClick(view: View?, position: Int)
    }

    private var listener: OnBannerPageClickListener? = null

    private val turn = object : Runnable {
        override fun run() {
            val count = viewPager.adapter?.count ?: 0
            // Moves one page and wraps, so with 3 pages, page 2 goes to 0. With one page or none
            // it stays put but keeps rescheduling.
            if (count > 1) viewPager.currentItem = (viewPager.currentItem + 1) % count
            postDelayed(this, 3000)
        }
    }

    fun setBannerPageClickListener(listener: OnBannerPageClickListener) {
        this.listener = listener
    }

    fun setBanners(data: List<T>?, creator: BannerViewCreator<out BannerHolder<*>>) = setData(data, creator)

    fun setPages(data: List<T>?, creator: BannerViewCreator<out BannerHolder<*>>) = setData(data, creator)

    fun start() {
        // Drops a pending turn first so repeated calls keep a single loop.
        removeCallbacks(turn)
        postDelayed(turn, 3000)
    }

    override fun onPageClick(view: View, position: Int) {
        listener?.onPageClick(view, position)
    }

    override fun onDetachedFromWindow() {
        // Stops the loop so it doesn't keep running for a detached view.
        removeCallbacks(turn)
        super.onDetachedFromWindow()
    }
}
