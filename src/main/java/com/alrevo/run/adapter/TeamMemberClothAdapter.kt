/*
 * The adapter owns its list, so setData and addData are the only ways the rows change, and each
 * ends in one full refresh.
 */
package com.alrevo.run.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.model.Member

/**
 * The team members who applied for the team uniform, one page after another: setData replaces
 * the rows, addData appends the next page.
 */
class TeamMemberClothAdapter(private val context: Context) : RecyclerView.Adapter<TeamMemberClothAdapter.ViewHolder>() {
    /**
     * addAll copies the elements in, so later changes to a caller's list do not show here.
     */
    private val items = ArrayList<Member>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_team_members, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val member = items[position]
        holder.itemView.findViewById<TextView>(R.id.item_team_members_name)?.text = member.nick_name
        holder.itemView.findViewById<TextView>(R.id.item_team_members_time)?.text = member.enqueue_time
        holder.itemView.findViewById<ImageView>(R.id.item_team_members_photo)?.let { Glide.with(context).load(member.avatar).into(it) }
    }

    override fun getItemCount() = items.size

    fun setData(list: List<Member>) {
        // Clearing and then reusing addData means an empty list leaves no rows after a single
        // refresh.
        items.clear()
        addData(list)
    }

    fun addData(list: List<Member>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
