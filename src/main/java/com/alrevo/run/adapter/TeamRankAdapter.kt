/*
 * Shows team members as ranked rows with a medal image for ranks 1 to 3 or the rank number
 * otherwise, plus avatar, nickname with a sex icon, distance in km and a progress bar. Every bar
 * is scaled against the member at index 0 of the list, so list order decides what counts as full.
 * addMembers, clearMembers and replaceMembers load the data, and each refreshes all rows. Tapping
 * a row opens UserInfoActivity for that member's user_id, using the context passed to the
 * constructor.
 */
package com.alrevo.run.adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.find.model.bean.TeamRank.MemberRank
import com.alrevo.run.mine.activity.UserInfoActivity
import com.alrevo.run.util.CommonUtils

/**
 * 描述: 团队排名
 */
class TeamRankAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Ordered member list, and index 0 is the reference distance for every row's progress bar.
     */
    private val members = ArrayList<MemberRank>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder as TeamRankHolder, position)
    }

    fun clearMembers() {
        members.clear()
        notifyDataSetChanged()
    }

    fun addMembers(dataList: ArrayList<MemberRank>) {
        members.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * Clears and reloads in one step, so only one refresh is sent.
     */
    fun replaceMembers(dataList: ArrayList<MemberRank>) {
        members.clear()
        members.addAll(dataList)
        notifyDataSetChanged()
    }


    fun createHolder(parent: ViewGroup, i: Int): TeamRankHolder {
        // Inflating against parent with attachToRoot false gives the row the parent's layout
        // params and leaves attaching to RecyclerView.
        val view = LayoutInflater.from(context).inflate(R.layout.item_team_number, parent, false)
        return TeamRankHolder(view)
    }


    fun bindViewHolder(holder: TeamRankHolder, position: Int) {
        val member = members[position]
        // Every branch sets the visibility of both numberTv and rankIv, because a recycled holder
        // may still show the other one.
        when (member.no) {
            1 -> {
                holder.numberTv.visibility = View.GONE
                holder.rankIv.visibility = View.VISIBLE
                holder.rankIv.setImageResource(R.drawable.rankings_first)
            }
            2 -> {
                holder.numberTv.visibility = View.GONE
                holder.rankIv.visibility = View.VISIBLE
                holder.rankIv.setImageResource(R.drawable.rankings_second)
            }
            3 -> {
                holder.numberTv.visibility = View.GONE
                holder.rankIv.visibility = View.VISIBLE
                holder.rankIv.setImageResource(R.drawable.rankings_third)
            }
            else -> {
                holder.numberTv.text = member.no.toString()
                holder.numberTv.visibility = View.VISIBLE
                holder.rankIv.visibility = View.GONE
            }
        }
        Glide.with(context).load(member.avatar)
                .placeholder(R.drawable.icon_ranks_head)
                .error(R.drawable.icon_ranks_head)
                .into(holder.avatarIv)
        // sex 0 gets the man icon and any other value gets the girl icon, drawn to the right of
        // the name.
        if (member.sex == 0) {
            val drawableMan = context.resources.getDrawable(R.drawable.icon_sex_man)
            // setCompoundDrawables draws using the drawable's current bounds, so the bounds are
            // set to its minimum size first, since empty bounds would draw nothing.
            drawableMan.setBounds(0, 0, drawableMan.minimumWidth, drawableMan.minimumHeight)
            holder.nameTv.setCompoundDrawables(null, null, drawableMan, null)

        } else {
            val drawableGirl = context.resources.getDrawable(R.drawable.icon_sex_girl)
            drawableGirl.setBounds(0, 0, drawableGirl.minimumWidth, drawableGirl.minimumHeight)
            holder.nameTv.setCompoundDrawables(null, null, drawableGirl, null)
        }

        holder.nameTv.text = member.nick_name
        holder.kmTv.text = CommonUtils.formatDistance(member.distance.toFloat()) + "KM"
        // progress is relative to the first member's distance, clamped to 1..100
        if (members[0].distance == 0.toDouble()) {
            // Skips the division when the index-0 member has zero distance, and every row then
            // shows the minimum of 1.
            holder.progressBar.progress = 1
        } else {
            // For example, a reference of 10 km and a member at 4 km give 40; a member at 0.05 km
            // gives 0.5, which is raised to 1; a member beyond the reference gives over 100, which
            // is capped at 100.
            val distance = member.distance / members[0].distance * 100
            if (distance <= 1) {
                holder.progressBar.progress = 1
            } else if (distance >= 100) {
                holder.progressBar.progress = 100
            } else {
                holder.progressBar.progress = distance.toInt()
            }
        }
        holder.rootLayout.setOnClickListener {
            val intent = Intent(context, UserInfoActivity::class.java)
            intent.putExtra("user_id", member.user_id)
            // startActivity is called on the stored Context, which may not be an Activity, and
            // starting from a non-Activity context requires this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return members.size
    }

    class TeamRankHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * All child views are looked up once, when the holder is created.
         */
        val rootLayout: RelativeLayout = itemView.findViewById(R.id.item_team_number_relativelayout)
        val avatarIv: ImageView = itemView.findViewById(R.id.item_team_number_avater)
        private val sexIv: ImageView = itemView.findViewById(R.id.item_team_number_sex)
        val rankIv: ImageView = itemView.findViewById(R.id.item_team_number_img)
        val numberTv: TextView = itemView.findViewById(R.id.item_team_number_txt)
        val nameTv: TextView = itemView.findViewById(R.id.item_team_number_name)
        val progressBar: ProgressBar = itemView.findViewById(R.id.item_team_number_progress)
        val kmTv: TextView = itemView.findViewById(R.id.item_team_number_km)
    }

}
