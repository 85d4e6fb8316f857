/*
 * Lists discovery-page activities in a RecyclerView and hands each tapped item to the caller's
 * itemClick lambda. setData replaces the list and addData appends to it; both redraw every row.
 * Each row shows a cover, a title and a start to end time. When competitionType is 1, a
 * competition block also shows the sign-up count, whether the activity is online or offline, and a
 * state label whose text and background follow activityState.
 */
package com.alrevo.run.find.ui.adapter

import android.content.Context
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.find.model.bean.DiscoveryAction

/**
 * 发现首页的活动adapter
 */
class DiscoveryActionAdapter(private val context: Context, val itemClick: ((DiscoveryAction) -> Unit)) : RecyclerView.Adapter<DiscoveryActionAdapter.DiscoveryActionViewHolder>() {

    /**
     * Adapter-owned list that setData and addData change in place.
     */
    private val items = arrayListOf<DiscoveryAction>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiscoveryActionViewHolder {
        return DiscoveryActionViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_discovery_action,
                parent,
                false
            )
        )
    }

    /**
     * 为item设置数据
     */
    fun setData(list: ArrayList<DiscoveryAction>) {
        // Clears before copying, so the rows match the given list exactly.
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Appends after the rows already shown. Nothing is checked for duplicates, so entries passed
     * twice appear twice.
     */
    fun addData(list: ArrayList<DiscoveryAction>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: DiscoveryActionViewHolder, position: Int) {
        val item = items[position]
        // Type 0 is a plain activity and hides the competition block. Type 1 is a competition and
        // shows the block along with its extra fields.
        when (item.competitionType) {
            0 -> {
                holder.competitionContainer.visibility = View.GONE
                Glide.with(context)
                    .load(item.cover_origin)
                    .placeholder(R.drawable.bg_main_header)
                    .error(R.drawable.bg_main_header)
                    .into(holder.cover)
                holder.title.text = item.title
            }
            1 -> {//赛事活动类型
                holder.competitionContainer.visibility = View.VISIBLE
                Glide.with(context)
                    .load(item.cover_origin)
                    .placeholder(R.drawable.bg_main_header)
                    .error(R.drawable.bg_main_header)
                    .into(holder.cover)
                holder.title.text = item.title

                // Counts of zero or below show as "0人报名". A count of 25 shows "25人报名".
                if (item.signCount <= 0) {
                    holder.num.visibility = View.VISIBLE
                    holder.num.text = "0人报名"
                } else {
                    holder.num.visibility = View.VISIBLE
                    holder.num.text = "${item.signCount}人报名"
                }

                // 0 means online and 1 means offline. Any other value leaves the type text as it
                // was.
                when (item.activityType) {
                    0 -> {
                        //线上
                        holder.type.text = "线上活动"
                    }
                    1 -> {
                        //线下
                        holder.type.text = "线下活动"
                    }
                }

                // States 1 and 2 share one background. Only state 1 adds signDay after its
                // countdown label. States 3 to 5 each get their own background.
                when (item.activityState) {
                    1 -> { //距报名开始
                        holder.during.setBackgroundResource(R.drawable.bg_login_by_wechat)
                        holder.during.text = "距报名开始：" + item.signDay
                    }
                    2 -> { //报名中
                        holder.during.setBackgroundResource(R.drawable.bg_login_by_wechat)
                        holder.during.text = "报名中"
                    }
                    3 -> { //报名已结束
                        holder.during.setBackgroundResource(R.drawable.bg_event_finish_signup)
                        holder.during.text = "报名已结束"
                    }
                    4 -> { //比赛中
                        holder.during.setBackgroundResource(R.drawable.bg_login_or_register)
                        holder.during.text = "比赛中"
                    }
                    5 -> { //已结束
                        holder.during.setBackgroundResource(R.drawable.bg_event_finish)
                        holder.during.text = "已结束"
                    }
                }

            }
        }
        // Set for every competitionType, outside the when.
        holder.time.text = "${item.start_time} - ${item.end_time}"
        // The listener captures this position's item. It is set again on every bind, so a recycled
        // holder reports the item it currently shows.
        holder.container.setOnClickListener {
            itemClick.invoke(item)
        }
    }

    /**
     * Holds the views found once per inflated row. competitionContainer is the block shown only
     * for competitionType 1.
     */
    class DiscoveryActionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container: CardView = itemView.findViewById(R.id.item_discovery_action_container)
        val cover: ImageView = itemView.findViewById(R.id.item_discovery_action_cover)
        val title: TextView = itemView.findViewById(R.id.item_discovery_action_title)
        val time: TextView = itemView.findViewById(R.id.item_discovery_action_time)
        val type: TextView = itemView.findViewById(R.id.item_discovery_action_type)
        val during: TextView = itemView.findViewById(R.id.item_discovery_action_during)
        val num: TextView = itemView.findViewById(R.id.item_discovery_action_num)
        val competitionContainer: LinearLayout = itemView.findViewById(R.id.item_discovery_action_competation_container)

    }
}
