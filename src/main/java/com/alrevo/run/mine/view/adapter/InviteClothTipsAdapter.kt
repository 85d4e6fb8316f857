/*
 * Shows a plain list of text tips, one TextView per row. setTips replaces the whole list and
 * redraws it. Each bind writes the string at the row's position into that row's only text view.
 */
package com.alrevo.run.mine.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alrevo.run.R

class InviteClothTipsAdapter(private val context: Context) : RecyclerView.Adapter<InviteClothTipsAdapter.InviteClothTipsViewHolder>() {

    private val tips = ArrayList<String>()

    /**
     * Copies the strings into the adapter's own list, so an empty list clears every row.
     */
    fun setTips(dataList: ArrayList<String>) {
        tips.clear()
        tips.addAll(dataList)
        notifyDataSetChanged()
    }

    override fun getItemCount() = tips.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InviteClothTipsViewHolder {
        val inviteClothTips = LayoutInflater.from(context).inflate(R.layout.item_invite_cloth_tips, parent, false)
        return InviteClothTipsViewHolder(inviteClothTips)
    }

    override fun onBindViewHolder(holder: InviteClothTipsViewHolder, position: Int) {
        holder.content.text = tips[position]
    }

    class InviteClothTipsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val content: TextView = itemView.findViewById(R.id.item_invite_cloth_tips_content)
    }
}
