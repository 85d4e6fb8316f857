package com.alrevo.run.widget

import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * List layout that keeps one item in focus. With autoSelect, a scroll that comes to rest snaps to
 * the nearest item and makes it the focus (without the snap helper, the first item shown in full);
 * the listener hears the new and the old focus position. Items are itemSpace apart.
 */
class FocusLayoutManager private constructor(private val builder: Builder) :
        LinearLayoutManager(null, builder.orientation, false) {

    interface OnSelectedListener {
        fun onSelected(current: Int, next: Int)
    }

    private var focusPosition = 0

    fun getFocusOrientation(): Int = builder.orientation

    fun getFocusPosition(): Int = focusPosition

    fun setFocusPosition(position: Int, smooth: Boolean) {
        if (smooth) {
            recyclerView?.smoothScrollToPosition(position)
        } else {
            scrollToPositionWithOffset(position, 0)
        }
        changeFocus(position)
    }

    private var recyclerView: RecyclerView? = null

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        recyclerView = view
        if (builder.autoSelect && view.onFlingListener == null) {
            LinearSnapHelper().attachToRecyclerView(view)
        }
        if (view.itemDecorationCount == 0) {
            view.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, child: View, parent: RecyclerView, state: RecyclerView.State) {
                    val space = builder.itemSpace.toInt()
                    if (orientation == VERTICAL) outRect.set(0, 0, 0, space) else outRect.set(0, 0, space, 0)
                }
            })
        }
    }

    override fun onDetachedFromWindow(view: RecyclerView, recycler: RecyclerView.Recycler) {
        super.onDetachedFromWindow(view, recycler)
        recyclerView = null
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state == RecyclerView.SCROLL_STATE_IDLE && builder.autoSelect) {
            val snapped = (recyclerView?.onFlingListener as? LinearSnapHelper)?.findSnapView(this)
            val shown = if (snapped != null) getPosition(snapped) else findFirstCompletelyVisibleItemPosition()
            if (shown != RecyclerView.NO_POSITION) changeFocus(shown)
        }
    }

    private fun changeFocus(position: Int) {
        if (position == focusPosition) return
        val old = focusPosition
        focusPosition = position
        builder.listener?.onSelected(position, old)
    }

    class Builder {
        internal var orientation = VERTICAL
        internal var autoSelect = false
        internal var listener: OnSelectedListener? = null
        internal var itemSpace = 0f

        /** Items keep the size of their own layout; the list does not stack them in layers. */
        fun itemWidth(width: Float) = this
        fun itemSpace(space: Float) = apply { itemSpace = space }
        fun orientation(orientation: Int) = apply { this.orientation = orientation }
        fun autoSelect(autoSelect: Boolean) = apply { this.autoSelect = autoSelect }
        fun maxLayerCount(count: Int) = this
        fun setOnSelectedListener(listener: OnSelectedListener) = apply { this.listener = listener }
        fun build() = FocusLayoutManager(this)
    }
}
