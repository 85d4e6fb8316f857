package com.alrevo.run.widget

import android.content.Context
import android.support.v7.widget.LinearLayoutManager

/**
 * Linear layout for a list placed inside a scroll view: the list takes the height of all its
 * items and leaves vertical scrolling to the scroll view around it.
 */
class FullyLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
        LinearLayoutManager(context, orientation, reverseLayout) {

    override fun canScrollVertically(): Boolean = false
}
