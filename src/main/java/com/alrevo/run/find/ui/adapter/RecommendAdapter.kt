/*
 * Shows recommended activities as image-only cards, loading each index_image with Glide and
 * passing the tapped ActionBean.Action to itemClick. It reads the caller's list directly, so the
 * owner must call a notify method after changing it.
 */
package com.alrevo.run.find.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.find.model.bean.ActionBean
import com.alrevo.run.util.UiUtils

class RecommendAdapter(private val context: Context, private val data: ArrayList<ActionBean.Action>,
                       val itemClick: (ActionBean.Action) -> Unit) : RecyclerView.Adapter<RecommendAdapter.ActionHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ActionHolder {
        val v: View = LayoutInflater.from(context).inflate(R.layout.item_discovery_action_hot, parent, false)
        return ActionHolder(v, itemClick)
    }

    inner class ActionHolder(v: View, private val itemClick: (ActionBean.Action) -> Unit) : RecyclerView.ViewHolder(v) {
        val image: ImageView = v.findViewById(R.id.item_img)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ActionHolder, position: Int) {
        // The first card has no top margin and each later card has 16dp, which spaces the cards
        // apart without a gap above the list. Both branches set the value so that recycled holders
        // get the right margin.
        if (position == 0) {
            val params = holder.itemView.layoutParams as RecyclerView.LayoutParams
            params.topMargin = 0
            holder.itemView.layoutParams = params
        } else {
            val params = holder.itemView.layoutParams as RecyclerView.LayoutParams
            params.topMargin = UiUtils.dpToPx(16F)
            holder.itemView.layoutParams = params
        }
        val entity = data[position]
        Glide.with(context).load(entity.index_image).into(holder.image)
        holder.itemView.setOnClickListener { itemClick(entity) }
    }
}
