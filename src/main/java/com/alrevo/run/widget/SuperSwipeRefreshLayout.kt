package com.alrevo.run.widget

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * SwipeRefreshLayout that also loads more: pushing the list up past its end by more than
 * 64dp and letting go calls onLoadMore, unless setLoadMore(true) holds it back. Both listeners hear
 * the distance pulled or pushed and whether letting go now would refresh or load. The layout's own
 * spinner shows the refresh, so header and footer views are not added to it.
 */
class SuperSwipeRefreshLayout(context: Context, attrs: AttributeSet?) : SwipeRefreshLayout(context, attrs) {

    interface OnPullRefreshListener {
        fun onRefresh()
        fun onPullDistance(distance: Int) {}
        fun onPullEnable(enable: Boolean) {}
        fun onPullStateChanged(canRefresh: Boolean) {}
        fun onPushDistance(distance: Int) {}
    }

    interface OnPushLoadMoreListener {
        fun onLoadMore()
        fun onPushDistance(distance: Int) {}
        fun onPullStateChanged(canLoad: Boolean) {}
    }

    private val threshold = 64 * resources.displayMetrics.density
    private var pullListener: OnPullRefreshListener? = null
    private var pushListener: OnPushLoadMoreListener? = null
    private var loadMoreHeld = false
    private var downY = 0f
    private var enough = false

    fun setOnPullRefreshListener(listener: OnPullRefreshListener) {
        pullListener = listener
        setOnRefreshListener { listener.onRefresh() }
    }

    fun setOnPushLoadMoreListener(listener: OnPushLoadMoreListener) {
        pushListener = listener
    }

    /** true while a page is loading or no page is left, so no further load starts. */
    fun setLoadMore(loadMore: Boolean) {
        loadMoreHeld = loadMore
    }

    fun setHeaderView(view: View?) {
    }

    fun setFooterView(view: View?) {
    }

    /** The list stays in place while pulled; only the spinner moves. */
    fun setTargetScrollWithLayout(scrollWithLayout: Boolean) {
    }

    /** The list: the spinner is the layout's first child, the list the one after it. */
    private fun target(): View? = if (childCount > 1) getChildAt(childCount - 1) else null

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                enough = false
            }
            MotionEvent.ACTION_MOVE -> if (!isRefreshing) {
                val distance = (ev.y - downY).toInt()
                if (distance > 0 && target()?.canScrollVertically(-1) == false) {
                    pullListener?.onPullDistance(distance)
                    changeState(distance > threshold, true)
                } else if (distance < 0 && target()?.canScrollVertically(1) == false) {
                    pullListener?.onPushDistance(-distance)
                    pushListener?.onPushDistance(-distance)
                    changeState(-distance > threshold, false)
                }
            }
            MotionEvent.ACTION_UP -> {
                if (enough && ev.y < downY && !loadMoreHeld && pushListener != null) {
                    loadMoreHeld = true
                    pushListener?.onLoadMore()
                }
                enough = false
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun changeState(now: Boolean, pulling: Boolean) {
        if (now == enough) return
        enough = now
        if (pulling) {
            pullListener?.onPullStateChanged(now)
            pullListener?.onPullEnable(now)
        } else {
            pushListener?.onPullStateChanged(now)
        }
    }
}
