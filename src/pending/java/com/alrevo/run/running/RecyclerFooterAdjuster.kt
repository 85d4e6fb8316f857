package com.alrevo.run.running

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.scwang.smartrefresh.layout.a.e_2
import com.scwang.smartrefresh.layout.a.f
import com.scwang.smartrefresh.layout.a.i
import com.scwang.smartrefresh.layout.b.b_2
import com.scwang.smartrefresh.layout.f.c_2
import com.alrevo.run.util.CommonUtils

/**
 * Mirrors footer drag into the recycler view's layout. Height shrinks by the drag offset and the
 * top margin grows by the same amount, so the bottom edge stays put. With recyclerHeight 1000 and
 * offset 120, height becomes 880 and the top margin 120.
 */
class RecyclerFooterAdjuster(private val layoutParams: ViewGroup.LayoutParams,
                             private val recyclerView: RecyclerView,
                             private val recyclerHeight: Int)
    : c_2{
    private var marginParams: ViewGroup.MarginLayoutParams? = null
    private var pullOffset: Int = 0

    override fun b(footer: e_2?, height: Int, maxDragHeight: Int) {
    }
    override fun a(refreshLayout: i, oldState: b_2, newState: b_2) {
    }
    override fun b(refreshLayout: i) {
    }
    override fun a(header: f?, height: Int, maxDragHeight: Int) {
    }
    override fun b(header: f?, headerHeight: Int, extendHeight: Int) {
    }
    override fun a(footer: e_2?, isDragging: Boolean, percent: Float, offset: Int, footerHeight: Int, maxDragHeight: Int) {

        layoutParams.height = recyclerHeight - offset
        // Reuses the existing params when they already carry margins; otherwise a margin copy is
        // built, so the height must be set again on it.
        marginParams = layoutParams as? ViewGroup.MarginLayoutParams
                ?: ViewGroup.MarginLayoutParams(layoutParams)
        marginParams!!.height = recyclerHeight - offset
        marginParams!!.setMargins(0, offset, 0, 0)
        recyclerView.layoutParams = marginParams

        if(isDragging){
            // While the finger is down, keeps the last item in view as the list shrinks.
            recyclerView.scrollToPosition(recyclerView.adapter.itemCount-1)
        }

        // Kept so the finish callback can scroll back by the same distance.
        pullOffset = footerHeight
    }
    override fun a(header: f?, isDragging: Boolean, percent: Float, offset: Int, headerHeight: Int, extendHeight: Int) {
    }
    override fun a(footer: e_2?, footerHeight: Int, maxDragHeight: Int) {
        CommonUtils.logMessage("onFooterReleased")
    }


    override fun a(header: f?, success: Boolean) {
    }

    override fun a(footer: e_2?, success: Boolean) {
        CommonUtils.logMessage("onFooterFinish")
        // Restores the full height and zero margin, undoing the drag layout.
        layoutParams.height = recyclerHeight
        marginParams = layoutParams as? ViewGroup.MarginLayoutParams
                ?: ViewGroup.MarginLayoutParams(layoutParams)
        marginParams!!.setMargins(0, 0, 0, 0)
        marginParams!!.height = recyclerHeight
        recyclerView.layoutParams = marginParams
        // Negative distance scrolls toward the top, reversing the last recorded footer height.
        recyclerView.scrollBy(0, pullOffset*-1)
    }
    override fun a(refreshLayout: i) {
    }


}
