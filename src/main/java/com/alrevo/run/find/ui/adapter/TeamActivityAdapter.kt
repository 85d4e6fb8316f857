/*
 * Shows a team's activities as a list of cards. Each card has a rounded thumbnail, a state badge,
 * title, sign-up count, optional type label and a date range. Callers fill the adapter through
 * setActivities or empty it with clearActivities, and each call redraws the whole list. bindItem
 * reads the item at the bound position and sets a click handler. That handler passes the view, the
 * item and a code derived from activity_state to the optional onContainerClick callback.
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
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.alrevo.run.R
import com.alrevo.run.model.Team
import com.alrevo.run.util.RoundedCornersTransformation
import com.alrevo.run.util.UiUtils

/**
 * onContainerClick may be null, in which case taps on a card do nothing.
 */
class TeamActivityAdapter(private val mContext: Context, private val onContainerClick: ((View, Team.Details.TeamActivity, Int) -> Unit)?) :
        RecyclerView.Adapter<TeamActivityAdapter.ActionViewHolder>() {

    /**
     * The adapter's own copy of the rows; it is refilled from the caller's list rather than
     * holding a reference to it.
     */
    private val activities = ArrayList<Team.Details.TeamActivity>()

    override fun onBindViewHolder(holder: ActionViewHolder, position: Int) {
        bindItem(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionViewHolder {
        return createHolder(parent, viewType)
    }

    fun createHolder(parent: ViewGroup, viewType: Int): ActionViewHolder {
        return ActionViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_team_details_action, parent, false))
    }

    /**
     * Copies the elements, so later changes to the caller's list are not seen until this is called
     * again; notifyDataSetChanged redraws every row.
     */
    fun setActivities(list: ArrayList<Team.Details.TeamActivity>) {
        activities.clear()
        activities.addAll(list)
        notifyDataSetChanged()
    }

    fun clearActivities() {
        activities.clear()
        notifyDataSetChanged()
    }

    fun bindItem(holder: ActionViewHolder, position: Int) {
        val item = activities[position]
        // CenterCrop runs before the 6-corner rounding so the corners are cut on the
        // already-cropped image.
        Glide.with(mContext).load(item.thumbnail).asBitmap()
                .transform(CenterCrop(mContext), RoundedCornersTransformation(mContext, 6))
                .into(holder.bg)
        // Only states 0 to 3 are handled; any other value leaves the badge text and background as
        // they were on the recycled view.
        when (item.activity_state) {
            0 -> {
                //已关闭
                holder.state.text = "已关闭"
                holder.state.setBackgroundResource(R.drawable.bg_action_state_close)
            }
            1 -> {
                //进行中
                holder.state.text = "进行中"
                holder.state.setBackgroundResource(R.drawable.bg_login_or_register)
            }
            2 -> {
                //已结束
                holder.state.text = "已结束"
                holder.state.setBackgroundResource(R.drawable.bg_action_state_close)
            }
            3 -> {
                //未开始
                holder.state.text = "未开始"
                holder.state.setBackgroundResource(R.drawable.bg_login_by_wechat)
            }
        }
        holder.title.text = item.title
        holder.people.text = String.format("%s人报名", item.applyCount)
        // A null type_name gives null from the safe call, which isNullOrEmpty treats as empty;
        // INVISIBLE keeps the label's space in the layout.
        if (item.type_name?.toString().isNullOrEmpty()) {
            holder.type.visibility = View.INVISIBLE
        } else {
            holder.type.visibility = View.VISIBLE
            holder.type.text = item.type_name.toString()
        }
        // The format string from resources takes start_time then end_time as its two arguments.
        holder.time.text = String.format(mContext.getString(R.string.txt_team_event_date), item.start_time, item.end_time)
        holder.container.setOnClickListener {
            // State 0 and any unlisted state send no callback; state 3 reports code 1 like state
            // 1, so a not-yet-started activity at state 3 reaches the callback as (view, item, 1).
            when (item.activity_state) {
                1 -> onContainerClick?.invoke(it, item, 1)
                2 -> onContainerClick?.invoke(it, item, 2)
                3 -> onContainerClick?.invoke(it, item, 1)
            }
        }
        // Only the row bound at position 0 gets padding of 20 dp left and right, 0 top and 10 dp
        // bottom.
        if (position == 0) {
            holder.container.setPadding(UiUtils.dpToPx(20f), UiUtils.dpToPx(0f), UiUtils.dpToPx(20f), UiUtils.dpToPx(10f))
        }
    }

    override fun getItemCount(): Int {
        return activities.size
    }

    /**
     * Looks up the card's child views once per inflated row so binding does not search the
     * hierarchy again.
     */
    class ActionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val bg = itemView.findViewById<ImageView>(R.id.item_team_details_action_bg)
        val container = itemView.findViewById<View>(R.id.item_team_details_action_container)
        val time = itemView.findViewById<TextView>(R.id.item_team_details_action_time)
        val state = itemView.findViewById<TextView>(R.id.item_team_details_action_state)
        val people = itemView.findViewById<TextView>(R.id.item_team_details_action_people)
        val type = itemView.findViewById<TextView>(R.id.item_team_details_action_type)
        val title = itemView.findViewById<TextView>(R.id.item_team_details_action_title)
    }
}
