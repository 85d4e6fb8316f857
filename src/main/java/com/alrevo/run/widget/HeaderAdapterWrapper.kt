/*
 * Places a list of plain views ahead of the wrapped adapter's rows, one view per row. Positions
 * below headers.size belong to headers. Every later position is lowered by that count before the
 * wrapped adapter sees it. The data observer does the reverse, raising the wrapped adapter's
 * change positions by the header count. Each header gets its own view type, so its holder is
 * created from that exact view.
 */
package com.alrevo.run.widget

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

/**
 * Shows header views above the rows of the wrapped adapter. Positions seen from outside include
 * the headers; changes the wrapped adapter reports are passed on shifted by them.
 */
class HeaderAdapterWrapper(wrapped: RecyclerView.Adapter<RecyclerView.ViewHolder>?) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A null adapter throws here, when the wrapper is constructed.
     */
    private val adapter = wrapped!!

    private val headers = ArrayList<View>()

    val headerCount: Int
        get() = headers.size

    init {
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = notifyDataSetChanged()
            // Ranges are shifted by the current header count: with 2 headers, an insert at 0 in
            // the wrapped adapter is reported at 2.
            override fun onItemRangeChanged(start: Int, count: Int) = notifyItemRangeChanged(start + headers.size, count)
            override fun onItemRangeInserted(start: Int, count: Int) = notifyItemRangeInserted(start + headers.size, count)
            override fun onItemRangeRemoved(start: Int, count: Int) = notifyItemRangeRemoved(start + headers.size, count)
            // A move is reported as a full refresh, not as a translated move.
            override fun onItemRangeMoved(from: Int, to: Int, count: Int) = notifyDataSetChanged()
        })
    }

    fun headerCount(): Int = headers.size

    fun addHeaderView(view: View?) {
        if (view == null) return
        headers.add(view)
        // A new header goes after the existing ones, so its position is the last header index.
        notifyItemInserted(headers.size - 1)
    }

    fun addHeader(view: View?) = addHeaderView(view)

    fun removeHeader() {
        if (headers.isEmpty()) return
        headers.removeAt(headers.size - 1)
        // Only the most recently added header is removed. After removeAt, headers.size equals the
        // removed index, which is the position to report.
        notifyItemRemoved(headers.size)
    }

    override fun getItemCount(): Int = headers.size + adapter.itemCount

    /**
     * Header at index i gets type HEADER_TYPE - i, so no two headers share a type and RecyclerView
     * never hands one header's holder to another.
     */
    override fun getItemViewType(position: Int): Int =
            if (position < headers.size) HEADER_TYPE - position else adapter.getItemViewType(position - headers.size)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Maps a type in the header band back to its index. With 3 headers, types HEADER_TYPE,
        // HEADER_TYPE - 1 and HEADER_TYPE - 2 are headers.
        if (viewType <= HEADER_TYPE && HEADER_TYPE - viewType < headers.size) {
            // A view can have only one parent, so the header is detached from any earlier parent
            // before a holder wraps it.
            val header = headers[HEADER_TYPE - viewType]
            (header.parent as? ViewGroup)?.removeView(header)
            return object : RecyclerView.ViewHolder(header) {}
        }
        return adapter.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Header rows need no binding, since their views are shown as given.
        if (position >= headers.size) adapter.onBindViewHolder(holder, position - headers.size)
    }

    companion object {
        /**
         * Half of Int.MIN_VALUE leaves room below it for the subtracted header indices without
         * overflow.
         */
        private const val HEADER_TYPE = Int.MIN_VALUE / 2
    }
}
