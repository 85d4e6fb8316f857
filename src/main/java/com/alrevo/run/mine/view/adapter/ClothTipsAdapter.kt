/*
 * Shows a list of reward entries in a RecyclerView, each row with an icon loaded through Glide and
 * three text lines. The caller passes a full list to setRewards, which replaces the adapter's own
 * list and redraws every row. onCreateViewHolder inflates one row layout, and onBindViewHolder
 * fills it from the reward at that position.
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
import com.alrevo.run.model.UnionApplayInfo

class ClothTipsAdapter(private val context: Context) : RecyclerView.Adapter<ClothTipsAdapter.ClothTipsViewHolder>() {

    /**
     * The adapter owns this list, and setRewards copies entries into it, so later changes to the
     * caller's list do not reach the rows.
     */
    private val rewards = ArrayList<UnionApplayInfo.UnionApplayInfoReward>()

    fun setRewards(dataList: ArrayList<UnionApplayInfo.UnionApplayInfoReward>) {
        rewards.clear()
        rewards.addAll(dataList)
        notifyDataSetChanged()
    }

    override fun getItemCount() = rewards.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClothTipsViewHolder {
        val itemCloth = LayoutInflater.from(context).inflate(R.layout.item_cloth_tips, parent, false)
        return ClothTipsViewHolder(itemCloth)
    }

    override fun onBindViewHolder(holder: ClothTipsViewHolder, position: Int) {
        val reward = rewards[position]
        // The same default drawable shows while the icon loads and when loading fails, replacing
        // whatever image the recycled holder showed before.
        Glide.with(context)
                .load(reward.icon)
                .placeholder(R.drawable.user_head)
                .error(R.drawable.user_head)
                .into(holder.img)
        holder.title.text = reward.title
        holder.content.text = reward.name
        holder.use.text = reward.des
        // Bold is set on every bind, so each row gets the same weight whichever holder it reuses.
        holder.content?.paint?.setFakeBoldText(true)
        holder.title?.paint?.setFakeBoldText(true)
    }

    class ClothTipsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.item_cloth_tips_title)
        val content: TextView = itemView.findViewById(R.id.item_cloth_tips_content)
        val use: TextView = itemView.findViewById(R.id.item_cloth_tips_use)
        val img: ImageView = itemView.findViewById(R.id.item_cloth_tips_img)
    }
}
