/*
 * Keeps a RecyclerView in line with the pull-up footer of a SmartRefreshLayout by listening to its
 * multi-callback; only the footer moving and footer finishing callbacks do any work. While the
 * footer moves, the list gets a top margin equal to the footer offset and is shortened by the same
 * amount. When the footer finishes, the original height and a zero margin are restored, and the
 * list scrolls back by the footer height recorded during the move.
 */
package com.alrevo.run.running

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.listener.OnMultiListener
import com.alrevo.run.util.CommonUtils

class RecyclerFooterAdjuster(private val layoutParams: ViewGroup.LayoutParams,
                             private val recyclerView: RecyclerView,
                             private val recyclerHeight: Int)
    : OnMultiListener{
    /**
     * Shared between the two working callbacks. It is either the passed layoutParams itself or a
     * MarginLayoutParams copied from it.
     */
    private var marginParams: ViewGroup.MarginLayoutParams? = null
    /**
     * Holds the footer height from the latest move, which onFooterFinish uses to scroll back; it
     * stays 0 if the footer never moved, so finishing then scrolls nothing.
     */
    private var pullOffset: Int = 0

    override fun onFooterStartAnimator(footer: RefreshFooter?, height: Int, maxDragHeight: Int) {
    }
    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
    }
    override fun onRefresh(refreshLayout: RefreshLayout) {
    }
    override fun onHeaderReleased(header: RefreshHeader?, height: Int, maxDragHeight: Int) {
    }
    override fun onHeaderStartAnimator(header: RefreshHeader?, headerHeight: Int, extendHeight: Int) {
    }
    override fun onFooterMoving(footer: RefreshFooter?, isDragging: Boolean, percent: Float, offset: Int, footerHeight: Int, maxDragHeight: Int) {

        // Height plus top margin stays equal to recyclerHeight: with recyclerHeight 1000 and
        // offset 120, the list gets height 880 and top margin 120.
        layoutParams.height = recyclerHeight - offset
        // If layoutParams is not already a MarginLayoutParams, a new copy is built from the
        // original on every call, so the field layoutParams itself never gains a margin.
        marginParams = layoutParams as? ViewGroup.MarginLayoutParams
                ?: ViewGroup.MarginLayoutParams(layoutParams)
        marginParams!!.height = recyclerHeight - offset
        marginParams!!.setMargins(0, offset, 0, 0)
        recyclerView.layoutParams = marginParams

        if(isDragging){
            // Keeps the last item in view during the drag, so the bottom of the list follows the
            // footer.
            recyclerView.scrollToPosition(recyclerView.adapter.itemCount-1)
        }

        pullOffset = footerHeight
    }
    override fun onHeaderMoving(header: RefreshHeader?, isDragging: Boolean, percent: Float, offset: Int, headerHeight: Int, extendHeight: Int) {
    }
    override fun onFooterReleased(footer: RefreshFooter?, footerHeight: Int, maxDragHeight: Int) {
        CommonUtils.logMessage("onFooterReleased")
    }


    override fun onHeaderFinish(header: RefreshHeader?, success: Boolean) {
    }

    override fun onFooterFinish(footer: RefreshFooter?, success: Boolean) {
        CommonUtils.logMessage("onFooterFinish")
        layoutParams.height = recyclerHeight
        marginParams = layoutParams as? ViewGroup.MarginLayoutParams
                ?: ViewGroup.MarginLayoutParams(layoutParams)
        marginParams!!.setMargins(0, 0, 0, 0)
        marginParams!!.height = recyclerHeight
        recyclerView.layoutParams = marginParams
        // A negative dy scrolls up by the recorded footer height, and this runs only after the
        // height and margin are back to their resting values.
        recyclerView.scrollBy(0, pullOffset*-1)
    }
    override fun onLoadMore(refreshLayout: RefreshLayout) {
    }


}
