/*
 * Lists nearby activities in a RecyclerView. setData replaces and addData appends to an internal
 * list. onCreateViewHolder inflates item_nearby_action_list rows, and onBindViewHolder fills each
 * row with the image, the title, the sign-up count, a status badge, the activity type and a
 * start-end time range. Taps on a row go to itemClick.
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

class NearbyActionAdapter2(private val context: Context, val itemClick: ((NearbyActionEntity) -> Unit)): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class NearbyActionViewHolder(itemView: View, private val itemClick: ((NearbyActionEntity) -> Unit)): RecyclerView.ViewHolder(itemView) {
        val image = itemView.findViewById<ImageView>(R.id.item_img)
        val title = itemView.findViewById<TextView>(R.id.title)
        val status = itemView.findViewById<TextView>(R.id.status)
        val type = itemView.findViewById<TextView>(R.id.type)
        val time = itemView.findViewById<TextView>(R.id.time)
        val person = itemView.findViewById<TextView>(R.id.person)
    }

    /**
     * getItemCount and onBindViewHolder read this list; only setData and addData fill it, copying
     * the given entries and then rebinding every row through notifyDataSetChanged.
     */
    private val data = ArrayList<NearbyActionEntity>()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val nearbyAction = data[position]
        val viewHolder = holder as NearbyActionViewHolder
        Glide.with(context).load(nearbyAction.image).into(viewHolder.image)

        // The listener is reset on each bind, so a recycled row passes the entity now bound to it
        // and not the one it showed before.
        viewHolder.itemView.setOnClickListener {
            itemClick.invoke(nearbyAction)
        }

        viewHolder.title.setText(nearbyAction.title)
        // The count is followed by 人报名, so 12 is shown as 12人报名.
        viewHolder.person.setText(nearbyAction.signup_cout.toString()+"人报名")

        // activity_state picks the badge text and background: 0 means not started, 1 in progress,
        // 2 finished and 3 closed; 2 and 3 share the bg_event_finish background.
        when (nearbyAction.activity_state) {
            0 -> {
                viewHolder.status.setBackgroundResource(R.drawable.bg_login_by_wechat)
                viewHolder.status.setText("未开始")
            }
            1 -> {
                viewHolder.status.setBackgroundResource(R.drawable.bg_login_or_register)
                viewHolder.status.setText("进行中")
            }
            2 -> {
                viewHolder.status.setBackgroundResource(R.drawable.bg_event_finish)
                viewHolder.status.setText("已结束")
            }
            3 -> {
                viewHolder.status.setBackgroundResource(R.drawable.bg_event_finish)
                viewHolder.status.setText("已关闭")
            }
        }

        viewHolder.type.setText(nearbyAction.activity_type_name)
        // Start and end time are shown as stored, joined by a hyphen; for example 08:00 and 10:00
        // become 08:00-10:00.
        viewHolder.time.setText(nearbyAction.start_time+"-"+nearbyAction.end_time)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_nearby_action_list, parent, false)

        return NearbyActionViewHolder(view, itemClick)
    }

    override fun getItemCount(): Int = data.size

    fun setData(list: ArrayList<NearbyActionEntity>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: ArrayList<NearbyActionEntity>) {
        data.addAll(list)
        notifyDataSetChanged()
    }
}
