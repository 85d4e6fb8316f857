/*
 * Feeds a RecyclerView with a list of Moment records, sorting each one into one of five row types
 * by which nested part it carries. Every type uses the same item layout but its own
 * MomentViewHolder subclass. getItemViewType picks the type, createHolder builds the matching
 * holder, and bindMomentHolder hands it the moment plus a flag saying whether more rows can
 * follow. The moment list and the hasMore flag are the shared state: setMoments replaces both, and
 * addMoments appends to the list and updates the flag.
 */
package com.alrevo.run.social.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.alrevo.run.R
import com.alrevo.run.model.Moment
import com.alrevo.run.social.MomentsActivity
import com.alrevo.run.social.moment.ActivityViewHolder
import com.alrevo.run.social.moment.EventViewHolder
import com.alrevo.run.social.moment.ImagesViewHolder
import com.alrevo.run.social.moment.MomentViewHolder
import com.alrevo.run.social.moment.NewsViewHolder
import com.alrevo.run.social.moment.RetweetViewHolder

class MomentsAdapter(momentsActivity: MomentsActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Replaced outright by setMoments and grown in place by addMoments; every position the
     * RecyclerView passes in indexes straight into it.
     */
    private var moments: ArrayList<Moment> = ArrayList()
    /**
     * Reaches only the holder of the final row, and stays true until setMoments or addMoments
     * first runs.
     */
    private var hasMore = true
    /**
     * Row type codes returned by getItemViewType and compared in createHolder and
     * bindMomentHolder, so each must stay distinct.
     */
    private val plainType: Int = 0
    private var retweetType: Int = 1
    private var officialEventType: Int = 3
    private var officialNewsType: Int = 4
    private var mediaType: Int = 5
    /**
     * The activity must implement MomentActionListener, or this cast throws when the adapter is
     * built; every holder receives this same listener.
     */
    private val listener: MomentViewHolder.MomentActionListener = momentsActivity as MomentViewHolder.MomentActionListener

    /**
     * The checks run in a fixed priority, so a moment whose retweet and official event both have
     * non-empty ids becomes a retweet row. A part that is present but has a null or empty id is
     * skipped, and the next check runs. Only when none of them applies does mtype decide: "5"
     * gives the media type, and anything else gives the plain type.
     */
    override fun getItemViewType(position: Int): Int {
        val moment = moments[position]
        if (moment.retweet != null && !moment.retweet!!.id.isNullOrEmpty()) {
            return retweetType
        } else if (moment.official_event != null && !moment.official_event!!.id.isNullOrEmpty()) {
            return officialEventType
        } else if (moment.official_news != null && !moment.official_news!!.id.isNullOrEmpty()) {
            return officialNewsType
        } else if ((moment.mtype as java.lang.String).contentEquals("5")) {
            return mediaType
        } else {
            return plainType
        }
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(group, viewType)
    }

    /**
     * Among the codes getItemViewType returns, only retweetType matches none of the branches
     * above, so it falls through to RetweetViewHolder.
     */
    private fun createHolder(group: ViewGroup, viewType: Int): MomentViewHolder {
        if (viewType == plainType) {
            val view = LayoutInflater.from(group.context).inflate(R.layout.adapter_moment_item, group, false)
            return ImagesViewHolder(view, listener)
        } else if (viewType == officialEventType) {
            val view = LayoutInflater.from(group.context).inflate(R.layout.adapter_moment_item, group, false)
            return EventViewHolder(view, listener)
        } else if (viewType == officialNewsType) {
            val view = LayoutInflater.from(group.context).inflate(R.layout.adapter_moment_item, group, false)
            return NewsViewHolder(view, listener)
        } else if (viewType == mediaType) {
            val view = LayoutInflater.from(group.context).inflate(R.layout.adapter_moment_item, group, false)
            return ActivityViewHolder(view, listener)
        }
        val view = LayoutInflater.from(group.context).inflate(R.layout.adapter_moment_item, group, false)
        return RetweetViewHolder(view, listener)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        bindMomentHolder(holder as MomentViewHolder?, position)
    }

    /**
     * A holder whose viewType matches none of the five codes is left unbound. For every known type
     * the flag is true, except on the final row, which gets hasMore. With 10 moments and hasMore
     * false, positions 0 to 8 get true and position 9 gets false.
     */
    private fun bindMomentHolder(holder: MomentViewHolder?, position: Int) {
        if (holder == null) {
            return
        }
        val type = holder.viewType
        if (type == retweetType) {
            val moment = moments[position]
            if (position == moments.size - 1) {
                holder.bind(moment, position, hasMore)
            } else {
                holder.bind(moment, position, true)
            }
        } else if (type == plainType) {
            val moment = moments[position]
            if (position == moments.size - 1) {
                holder.bind(moment, position, hasMore)
            } else {
                holder.bind(moment, position, true)
            }
        } else if (type == officialEventType) {
            val moment = moments[position]
            if (position == moments.size - 1) {
                holder.bind(moment, position, hasMore)
            } else {
                holder.bind(moment, position, true)
            }
        } else if (type == officialNewsType) {
            val moment = moments[position]
            if (position == moments.size - 1) {
                holder.bind(moment, position, hasMore)
            } else {
                holder.bind(moment, position, true)
            }
        } else if (type == mediaType) {
            val moment = moments[position]
            if (position == moments.size - 1) {
                holder.bind(moment, position, hasMore)
            } else {
                holder.bind(moment, position, true)
            }
        }
    }

    /**
     * The caller's list is kept by reference, so later changes to it show through without any
     * notify. Every call refreshes the whole set, including for an empty list.
     */
    fun setMoments(lists: ArrayList<Moment>, hasMore: Boolean) {
        this.moments = lists
        this.hasMore = hasMore
        notifyDataSetChanged()
    }

    /**
     * hasMore is stored first so that rows bound by the insert see the new flag. The insert start
     * is captured before addAll as the old item count: with 10 rows and 5 added while hasMore is
     * true, this notifies an insert of 5 starting at 10. If addAll reports no change, as with an
     * empty list, the whole set is refreshed.
     */
    fun addMoments(lists: ArrayList<Moment>, hasMore: Boolean) {
        this.hasMore = hasMore
        val size = itemCount
        if (moments.addAll(lists)) {
            if (hasMore) {
                notifyItemRangeInserted(size, lists.size)
            } else {
                notifyItemRangeInserted(size, lists.size)
            }
        } else {
            if (hasMore) {
                notifyDataSetChanged()
            } else {
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount(): Int {
        return moments.size
    }
}
