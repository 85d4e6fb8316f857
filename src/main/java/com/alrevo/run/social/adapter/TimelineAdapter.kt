/*
 * Shows a timeline of Moment.TimeCount rows followed by one footer row that drives paging. The row
 * count comes from the itemCount given to setTimeCounts, not from the list size, plus one row for
 * the footer. Binding the footer while hasMore is true calls the loadMore callback. New rows
 * appear only through another setTimeCounts call.
 */
package com.alrevo.run.social.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.alrevo.run.R
import com.alrevo.run.model.Moment
import com.alrevo.run.social.TimelineActivity
import com.alrevo.run.social.moment.TimelineViewHolder

class TimelineAdapter(timelineActivity: TimelineActivity, private val loadMore: () -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var timeCounts: ArrayList<Moment.TimeCount> = ArrayList()
    private var hasMore = true
    /**
     * Holds the content count from the caller, not the row count; getItemCount adds the footer on
     * top of it.
     */
    private var itemCount: Int = 0

    companion object {
        /**
         * Kept in the companion, so these codes are shared by every TimelineAdapter instance.
         */
        private var itemType = 0
        private var footerType = 1
    }

    /**
     * The activity must implement OnTimelineClickListener, or this cast throws at construction.
     */
    private val listener: TimelineViewHolder.OnTimelineClickListener = timelineActivity as TimelineViewHolder.OnTimelineClickListener

    override fun getItemViewType(position: Int): Int {
        // the last row is the load-more footer
        if (position == getItemCount() - 1) {
            return footerType
        } else {
            return itemType
        }
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(group, viewType)
    }

    /**
     * The holder built first is replaced for both known types, so only an unknown code keeps it.
     * The footer gets the view_more_progress layout.
     */
    private fun createHolder(group: ViewGroup, viewType: Int): TimelineViewHolder {
        val view = LayoutInflater.from(group.context).inflate(R.layout.item_timeline, group, false)
        var holder = TimelineViewHolder(view, listener, viewType)
        if (viewType == footerType) {
            val view = LayoutInflater.from(group.context).inflate(R.layout.view_more_progress, group, false)
            holder = TimelineViewHolder(view, listener, viewType)
        } else if (viewType == itemType) {
            val view = LayoutInflater.from(group.context).inflate(R.layout.item_timeline, group, false)
            holder = TimelineViewHolder(view, listener, viewType)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        bindHolder(holder as TimelineViewHolder?, position)
    }

    /**
     * With itemCount 3 there are four rows. Binding position 3 calls loadMore if hasMore is true,
     * and because 3 is past the list, that holder gets a null timeCount. Every rebind of the
     * footer calls loadMore again while hasMore stays true.
     */
    private fun bindHolder(holder: TimelineViewHolder?, position: Int) {
        if (position == getItemCount() - 1 && hasMore) {
            loadMore()
        }
        if (holder != null) {
            val timeCount = if (position < timeCounts.size) timeCounts[position] else null
            holder.bind(timeCount, position, hasMore)
        }
    }

    override fun getItemCount(): Int {
        // one extra row for the footer when there is content
        if (itemCount != 0) {
            return itemCount+1
        } else {
            return 0
        }
    }

    /**
     * The list is notified on every call, so an empty list clears the rows shown before.
     */
    fun setTimeCounts(lists: ArrayList<Moment.TimeCount>, itemCount: Int, hasMore: Boolean) {
        this.hasMore = hasMore
        this.timeCounts = lists
        this.itemCount = itemCount

        notifyDataSetChanged()
    }
}
