/*
 * Shows team search results in a RecyclerView, with one row per SearchTeamBean held in teamList.
 * Callers append results with addTeams or empty the list with clear, and both refresh every row.
 * onCreateViewHolder inflates a TeamViewHolder, which looks up its child views once, and
 * onBindViewHolder fills it from the bean at that position. A tap on a row goes to the listener
 * given to setOnItemClickListener, which must be set before any row is tapped because the field is
 * lateinit.
 */
package com.alrevo.run.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.base.app.BaseApplication
import com.alrevo.run.model.SearchTeamBean

class SearchTeamAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private lateinit var onItemClickListener: OnItemClickListener<SearchTeamBean>
    /**
     * Row positions are indexes into this list; addTeams appends to it and clear empties it.
     */
    private val teamList = ArrayList<SearchTeamBean>()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindTeam(holder as TeamViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return inflateViewHolder(parent, viewType)
    }

    /**
     * Fills one row from teamList[position]. For three teams, positions 0 and 1 show the separator
     * and position 2 hides it.
     */
    fun bindTeam(holder: TeamViewHolder, position: Int) {
        val team = teamList[position]
        // The separator view is hidden below the last item
        if (position == teamList.size - 1) {
            // INVISIBLE keeps the separator's space in the layout, which GONE would remove.
            holder.duringView.visibility = View.INVISIBLE
        } else {
            holder.duringView.visibility = View.VISIBLE
        }
        // Loads the avatar without a fade animation and shows the team icon drawable both while
        // loading and if the load fails.
        val bitmapRequestBuilder =
                Glide.with(BaseApplication.appContext)
                        .load(team.avatar).dontAnimate().placeholder(R.drawable.icon_ranks_head).error(R.drawable.icon_ranks_head)

        bitmapRequestBuilder.into(holder.headIv)

        holder.teamNameTv.text = team.team_name
        // With name_prefix "A", member_num 12 and total_mileage_str "30.5", this text is "A  12人
        // 30.5km".
        holder.teamInfoTv.text = team.name_prefix + "  " + team.member_num + "人  " + team.total_mileage_str + "km"
        holder.teamDescTv.text = team.dsc
        holder.distanceTv.text = team.distance_str + "km"
        // Both branches set the visibility because a recycled holder keeps whatever the previous
        // row left.
        if (team.is_auth) {
            holder.authenticationIv.visibility = View.VISIBLE
        } else {
            holder.authenticationIv.visibility = View.GONE
        }

        // The handler captures this bind's position and team, so a tap reports the values the row
        // was bound with.
        holder.itemView.setOnClickListener {
            onItemClickListener?.apply {
                onItemClickListener.onItemClick(position, team, holder.itemView)
            }
        }
    }

    /**
     * Looks up the child views once per holder, so binding does not search the layout each time.
     */
    class TeamViewHolder : RecyclerView.ViewHolder {
        lateinit var headIv: ImageView
        lateinit var teamNameTv: TextView
        lateinit var teamInfoTv: TextView
        lateinit var teamDescTv: TextView
        lateinit var distanceTv: TextView
        lateinit var authenticationIv: ImageView
        lateinit var duringView: View

        constructor(view: View) : super(view) {
            bindViews(view)
        }

        fun bindViews(view: View) {
            headIv = view.findViewById(R.id.iv_team_icon) as ImageView
            teamNameTv = view.findViewById(R.id.tv_team_name) as TextView
            teamDescTv = view.findViewById(R.id.tv_team_desc) as TextView
            teamInfoTv = view.findViewById(R.id.tv_team_info) as TextView
            distanceTv = view.findViewById(R.id.tv_distance) as TextView
            authenticationIv = view.findViewById(R.id.iv_authentication) as ImageView
            duringView = view.findViewById(R.id.v_during)
        }
    }

    fun inflateViewHolder(parent: ViewGroup, viewType: Int): TeamViewHolder {
        // The parent supplies layout params, and attachToRoot is false because RecyclerView
        // attaches the row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_team_item, parent, false)
        return TeamViewHolder(view)
    }

    override fun getItemCount(): Int {
        return teamList.size
    }

    fun setOnItemClickListener(listener: OnItemClickListener<SearchTeamBean>) {
        this.onItemClickListener = listener
    }

    /**
     * Adds to the current results rather than replacing them, and notifyDataSetChanged rebinds
     * every row.
     */
    fun addTeams(list: List<SearchTeamBean>) {
        teamList.addAll(list)
        notifyDataSetChanged()
    }

    fun clear() {
        teamList.clear()
        notifyDataSetChanged()
    }
}
