/*
 * Every position is shifted by one for the header: the count is members plus one, and member i
 * sits at position i+1. Position 0 gets type 0, for which the given header is wrapped; every other
 * position gets an inflated cell.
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
import com.alrevo.run.model.Chat

/**
 * The header view at position 0, then the members who joined an event, avatar and name a cell; a
 * tap on a member passes it to itemClick.
 */
class JoinMemberAdapter(private val items: List<Chat.JoinMember>, private val header: View, private val itemClick: (Chat.JoinMember) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    fun isHeader(position: Int) = position == 0

    override fun getItemViewType(position: Int) = if (isHeader(position)) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(if (viewType == 0) header
                    else LayoutInflater.from(parent.context).inflate(R.layout.item_team_member_avatar, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The header is left as its owner built it; nothing here binds it.
        if (isHeader(position)) return
        // E.g. position 1 shows items[0]. An empty list still shows the header.
        val member = items[position - 1]
        holder.itemView.findViewById<TextView>(R.id.item_team_member_avatar_num).text = member.name
        holder.itemView.findViewById<ImageView>(R.id.item_team_member_avatar_img).let { Glide.with(it.context).load(member.avatar).into(it) }
        holder.itemView.setOnClickListener { itemClick(member) }
    }

    override fun getItemCount() = items.size + 1
}
