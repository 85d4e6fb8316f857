/*
 * Shows a team's activities as RecyclerView cards, each with a cover image, a state label, a
 * sign-up count, a title, a type and a time range. The owner fills the list through setData or
 * addData, and both redraw every row. While binding, the adapter stores each row's item in the
 * container's tag and registers itself as the click listener. onClick then reads that tag and
 * forwards the item to one of the two optional callbacks.
 */
package com.alrevo.run.team.view.adapter

import android.app.Activity
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.TeamActionDownload
import com.alrevo.run.util.RoundedCornersTransformation

import java.util.ArrayList

/**
 * The Activity must also be a BaseActivity and a FragmentActivity, because binding casts it to
 * both. Either callback may be null, and clicks for a null callback are dropped.
 */
class TeamActionAdapter(private val mContext: Activity,
                        onContainerClick: ((View, TeamActionDownload, Int) -> Unit)?,
                        onButtonClick: ((View, TeamActionDownload, Int) -> Unit)?)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {


    /**
     * The adapter owns this list. setData and addData copy elements into it, so later changes to
     * the caller's list do not show up here.
     */
    val dataList = ArrayList<TeamActionDownload>()

    private val containerClickListener = onContainerClick

    private val buttonClickListener = onButtonClick

    /**
     * The cast holds because onCreateViewHolder only ever returns ActionViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        bindActionHolder(holder as ActionViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createActionHolder(parent, viewType)
    }

    fun createActionHolder(parent: ViewGroup, viewType: Int): ActionViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_team_details_action, parent, false)
        return ActionViewHolder(view)
    }

    fun bindActionHolder(holder: ActionViewHolder, position: Int) {
        val item = dataList[position]
        // Skips image loading once the activity is finishing, so no Glide request starts for a
        // page that is closing.
        if (!(mContext as BaseActivity).isFinishing) {
            // The bitmap is center-cropped first, and then its corners are rounded with a radius
            // of 6. This order means the corners are cut on the already cropped image.
            Glide.with(mContext as FragmentActivity).load(item.image).asBitmap()
                    .transform(CenterCrop(mContext), RoundedCornersTransformation(mContext, 6))
                    .into(holder.bgImage)
        }
        // The state codes map as 0 to not started, 1 to in progress, 2 to ended and 3 to closed.
        // States 2 and 3 share the same closed background.
        when (item.activity_state) {
            0 -> {
                holder.stateText.text = "未开始"
                holder.stateText.setBackgroundResource(R.drawable.bg_login_by_wechat)
            }
            1 -> {
                holder.stateText.text = "进行中"
                holder.stateText.setBackgroundResource(R.drawable.bg_login_or_register)
            }
            2 -> {
                holder.stateText.text = "已结束"
                holder.stateText.setBackgroundResource(R.drawable.bg_action_state_close)
            }
            3 -> {
                holder.stateText.text = "已关闭"
                holder.stateText.setBackgroundResource(R.drawable.bg_action_state_close)
            }
        }
        // For example, a signup_cout of 12 shows as "12人报名".
        holder.peopleText.text = "${item.signup_cout}人报名"
        holder.titleText.text = item.title.toString()
        holder.typeText.text = item.activity_type_name.toString()
        holder.timeText.text = item.start_time + " - " + item.end_time
        // The tag lets onClick recover the tapped item without knowing its adapter position.
        holder.containerLayout.tag = dataList[position]
        // The same adapter instance is the listener for every row, and onClick tells the views
        // apart by their id.
        holder.containerLayout.setOnClickListener(this)

    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Replaces all rows and then redraws the whole list.
     */
    fun setData(dataList: ArrayList<TeamActionDownload>) {
        this.dataList.clear()
        this.dataList.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * Appends for paging, but still triggers a full redraw rather than an insert notification.
     */
    fun addData(dataList: ArrayList<TeamActionDownload>) {
        this.dataList.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * The third callback argument marks the source: 1 for the card container and 2 for the sign
     * view. Both branches read the item from the tag that bindActionHolder set.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.item_team_details_action_container -> {
                if (containerClickListener != null)
                    containerClickListener.invoke(v, v.tag as TeamActionDownload, 1)
            }
            R.id.item_team_action_sign -> {
                if (buttonClickListener != null)
                    buttonClickListener.invoke(v, v.tag as TeamActionDownload, 2)
            }
        }
    }


    /**
     * Looks up each child view once when the row is inflated, so binding does no view searches.
     */
    class ActionViewHolder(itemView: View)
        : RecyclerView.ViewHolder(itemView) {
        val containerLayout: RelativeLayout = itemView.findViewById(R.id.item_team_details_action_container)
        val bgImage = itemView.findViewById<ImageView>(R.id.item_team_details_action_bg)
        val timeText = itemView.findViewById<TextView>(R.id.item_team_details_action_time)
        val stateText = itemView.findViewById<TextView>(R.id.item_team_details_action_state)
        val peopleText = itemView.findViewById<TextView>(R.id.item_team_details_action_people)
        val typeText = itemView.findViewById<TextView>(R.id.item_team_details_action_type)
        val titleText = itemView.findViewById<TextView>(R.id.item_team_details_action_title)

    }

}
