/*
 * Lists invited users with an avatar, nickname, invite time and whether they have claimed a team
 * uniform, and reports taps on a row back to the caller. setInviteItems replaces the rows and
 * addInviteItems appends more, and both trigger a full redraw. The click callback passed to the
 * constructor receives the user id from the tapped row's entry.
 */
package com.alrevo.run.mine.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.mine.model.http.MineInviteEntity

/**
 * itemClick is called with the invited user's id when a row is tapped.
 */
class MineInviteAdapter(private val context: Context,
                        val itemClick: ((Int) -> Unit)):RecyclerView.Adapter<MineInviteAdapter.MineInviteViewHolder>() {

    private val inviteItems = ArrayList<MineInviteEntity.InviteItem>()

    override fun getItemCount(): Int = inviteItems.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MineInviteViewHolder {
        val inflate = LayoutInflater.from(context).inflate(R.layout.item_mine_invite, parent, false)
        return MineInviteViewHolder(inflate, itemClick)
    }

    override fun onBindViewHolder(holder: MineInviteViewHolder, position: Int) {
        with(holder) {
            val inviteItem = inviteItems[position]
            Glide.with(context).load(inviteItem.avatar).into(avatar)
            name.text = inviteItem.nick_name
            time.text = "邀请时间${inviteItem.created_at}"
            // Only states 0 and 1 set the uniform label and its color; any other value leaves the
            // text view as it was.
            if (inviteItem.team_union_state == 0) {
                cloth.text = "未申领队服"
                cloth.setTextColor(context.resources.getColor(R.color.color_7EC903))
            } else if (inviteItem.team_union_state == 1) {
                cloth.text = "已申领队服"
                cloth.setTextColor(context.resources.getColor(R.color.color_FF6300))
            }
            // The listener is set again on every bind, replacing the one left by the previous item
            // this holder showed, so the id passed matches the row's current entry.
            itemView.setOnClickListener { this@MineInviteAdapter.itemClick.invoke(inviteItem.user_id) }
        }

    }

    /**
     * Clears before adding, so an empty list empties the screen.
     */
    fun setInviteItems(list: List<MineInviteEntity.InviteItem>) {
        inviteItems.clear()
        inviteItems.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Appends after the current items, so with 10 shown and 10 passed in, getItemCount becomes 20.
     */
    fun addInviteItems(list: List<MineInviteEntity.InviteItem>) {
        inviteItems.addAll(list)
        notifyDataSetChanged()
    }

    inner class MineInviteViewHolder(itemView: View, private val itemClick: (Int) -> Unit):RecyclerView.ViewHolder(itemView){
        val avatar: ImageView = itemView.findViewById(R.id.avatar)
        val name: TextView = itemView.findViewById(R.id.name)
        val time: TextView = itemView.findViewById(R.id.time)
        val cloth: TextView = itemView.findViewById(R.id.cloth)
    }
}
