/*
 * Paging is driven by the owning screen. loadMoreAction asks it for the next page, and it hands
 * back the whole list with the new hasMore through updateItems or updateMembers. These replace the
 * rows and refresh all of them.
 */
package com.alrevo.run.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.model.Member

/** Another name of this adapter. */
typealias MemberListAdapter = MemberAdapter

/**
 * A paged list of members (friends, team members). Binding the last row while more pages exist
 * calls loadMoreAction; a tap on a row passes its member to itemClick.
 */
class MemberAdapter(private var items: Array<Member>, private val itemClick: (Member) -> Unit, private var hasMore: Boolean, private val loadMoreAction: () -> Unit) : RecyclerView.Adapter<MemberAdapter.MemberViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            MemberViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_team_members, parent, false))

    override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
        val member = items[position]
        // The null-safe lookups let a layout that lacks one of these views still bind.
        holder.itemView.findViewById<TextView>(R.id.item_team_members_name)?.text = member.nick_name
        holder.itemView.findViewById<TextView>(R.id.item_team_members_time)?.text = member.enqueue_time
        holder.itemView.findViewById<ImageView>(R.id.item_team_members_photo)?.let { Glide.with(it.context).load(member.avatar).into(it) }
        holder.itemView.setOnClickListener { itemClick(member) }
        // E.g. with 20 items the call fires on binding position 19. hasMore stays true until
        // updateItems runs, so rebinding that row first calls loadMoreAction again.
        if (hasMore && position == items.size - 1) loadMoreAction()
    }

    override fun getItemCount() = items.size

    /**
     * The array is replaced, not appended to, so a later page must come with the earlier ones.
     * hasMore false stops further load-more calls.
     */
    fun updateItems(items: Array<Member>, hasMore: Boolean) {
        this.items = items
        this.hasMore = hasMore
        notifyDataSetChanged()
    }

    fun updateMembers(items: Array<Member>, hasMore: Boolean) = updateItems(items, hasMore)

    class MemberViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
