/*
 * Lists nearby activities as cards showing an image, a title, a coloured status label, a time
 * range and an address, and a tap hands the entity to itemClick. Unlike the other adapters, it
 * keeps its own items list. The secondary constructor copies the caller's list into it, and
 * setData clears and refills it before calling notifyDataSetChanged. Later changes to a caller's
 * list are therefore not seen until setData is called again.
 */
package com.alrevo.run.find.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.find.model.bean.NearbyActionEntity
import com.alrevo.run.util.UiUtils

class NearbyActionAdapter(private val context: Context,
                          private val itemClick: (NearbyActionEntity) -> Unit) : RecyclerView.Adapter<NearbyActionAdapter.NearbyHolder>() {
    private val items: ArrayList<NearbyActionEntity> = ArrayList()

    constructor(context: Context, data: ArrayList<NearbyActionEntity>,
                itemClick: (NearbyActionEntity) -> Unit) : this(context, itemClick) {
        items.addAll(data)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): NearbyHolder {
        val v: View = LayoutInflater.from(context).inflate(R.layout.item_discovery_action_nearby, parent, false)
        return NearbyHolder(v, itemClick)
    }

    inner class NearbyHolder(v: View, private val itemClick: (NearbyActionEntity) -> Unit) : RecyclerView.ViewHolder(v) {
        val image: ImageView = v.findViewById(R.id.item_img)
        val title: TextView = v.findViewById(R.id.title)
        val status: TextView = v.findViewById(R.id.status)
        val time: TextView = v.findViewById(R.id.time)
        val location: TextView = v.findViewById(R.id.location)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: NearbyHolder, position: Int) {
        // Every item gets a 10dp left margin, and only the last also gets 10dp on the right. The
        // else branch resets the right margin to 0 so that a recycled holder does not carry it
        // over.
        if (position == items.size - 1) {
            val params = holder.itemView.layoutParams as RecyclerView.LayoutParams
            params.leftMargin = UiUtils.dpToPx(10F)
            params.rightMargin = UiUtils.dpToPx(10F)
            holder.itemView.layoutParams = params
        } else {
            val params = holder.itemView.layoutParams as RecyclerView.LayoutParams
            params.leftMargin = UiUtils.dpToPx(10F)
            params.rightMargin = 0
            holder.itemView.layoutParams = params
        }
        val entity = items[position]
        Glide.with(context).load(entity.image).into(holder.image)
        holder.itemView.setOnClickListener { itemClick(entity) }
        // Maps activity_state to a label and a background: 0 is not started, 1 is in progress, 2
        // is ended and 3 is closed. State 3 reuses the in-progress background, and any other value
        // is shown the same as 2.
        when (entity.activity_state) {
            0 -> {
                holder.status.text = "未开始"
                holder.status.setBackgroundResource(R.drawable.bg_nearby_action_state_sign)
            }
            1 -> {
                holder.status.text = "进行中"
                holder.status.setBackgroundResource(R.drawable.bg_nearby_action_state_process)
            }
            2 -> {
                holder.status.text = "已结束"
                holder.status.setBackgroundResource(R.drawable.bg_nearby_action_state_finish)
            }
            3 -> {
                holder.status.text = "已关闭"
                holder.status.setBackgroundResource(R.drawable.bg_nearby_action_state_process)
            }
            else -> {
                holder.status.text = "已结束"
                holder.status.setBackgroundResource(R.drawable.bg_nearby_action_state_finish)
            }
        }
        holder.title.paint.isFakeBoldText = true
        holder.title.text = entity.title
        // Start and end times are joined as given, with a hyphen between them and no formatting.
        holder.time.text = entity.start_time + "-" + entity.end_time
        holder.location.text = "${entity.address}"
    }

    /**
     * Replaces the whole list and redraws every item, so there is no per-item change animation.
     */
    fun setData(data: ArrayList<NearbyActionEntity>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }
}
