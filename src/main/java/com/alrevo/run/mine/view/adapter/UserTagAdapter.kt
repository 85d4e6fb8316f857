/*
 * Shows the user's tags as text labels separated by dividers, and opens UserTagActivity when any
 * tag is tapped. setTags replaces the tags and redraws the list. Each bind sets the tag text,
 * decides the divider's visibility from the position and attaches the click listener.
 */
package com.alrevo.run.mine.view.adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alrevo.run.R
import com.alrevo.run.mine.activity.UserTagActivity

class UserTagAdapter(private val context: Context) : RecyclerView.Adapter<UserTagAdapter.UserTagViewHolder>() {

    private val tags = ArrayList<String>()

    /**
     * Clears first, so passing an empty list removes every tag.
     */
    fun setTags(dataList: ArrayList<String>) {
        tags.clear()
        tags.addAll(dataList)
        notifyDataSetChanged()
    }

    override fun getItemCount() = tags.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserTagViewHolder {
        val itemTag = LayoutInflater.from(context).inflate(R.layout.item_mine_tag, parent, false)
        return UserTagViewHolder(itemTag)
    }

    override fun onBindViewHolder(holder: UserTagViewHolder, position: Int) {
        val tag = tags[position]
        holder.name.text = tag

        // no divider after the last tag
        if (position + 1 == tags.size) {
            holder.divider.visibility = View.GONE
        } else {
            holder.divider.visibility = View.VISIBLE
        }

        holder.name.setOnClickListener {
            // The new-task flag lets startActivity work when context is not an Activity. Every tag
            // opens the same screen without passing which tag was tapped.
            context.startActivity(Intent(context, UserTagActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            })
        }
    }

    class UserTagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.item_mine_tag_name)
        val divider: View = itemView.findViewById(R.id.item_mine_tag_divider)
    }
}
