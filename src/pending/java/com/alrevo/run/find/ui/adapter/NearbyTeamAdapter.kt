package com.alrevo.run.find.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.model.NearByTeamBean
import java.text.DecimalFormat

/**
 * Lists nearby teams. Tapping a row always calls onButtonClick with that row's team; the callback
 * cannot be null.
 */
class NearbyTeamAdapter(mContext: Context, onButtonClick: (NearByTeamBean) -> Unit
) : RecyclerView.Adapter<NearbyTeamAdapter.TeamViewHolder>() {
    private val context: Context = mContext
    private val teamClickListener: (NearByTeamBean) -> Unit = onButtonClick
    private var items: ArrayList<NearByTeamBean> = ArrayList()
    private var decimalFormat: DecimalFormat = DecimalFormat("0.00")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeamViewHolder {
        return inflateTeamViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: TeamViewHolder, position: Int) {
        bindItem(holder, position)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Replaces the whole list with a copy of list and rebinds every row.
     */
    fun setItems(list: ArrayList<NearByTeamBean>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }


    private fun inflateTeamViewHolder(parent: ViewGroup, viewType: Int): TeamViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_discovery_find_team, parent, false)
        return TeamViewHolder(view)
    }

    private fun bindItem(holder: TeamViewHolder, position: Int) {
        val nearByTeamBean = items[position]
        // asBitmap loads a still image. The head icon shows while loading and stays if the load
        // fails.
        Glide.with(context)
            .load(nearByTeamBean.getAvatar())
            .asBitmap()
            .placeholder(R.drawable.icon_ranks_head)
            .error(R.drawable.icon_ranks_head)
            .into(holder.avatar)
        holder.name.text = nearByTeamBean.getName()
        holder.memberCount.text = nearByTeamBean.getMember_num().toString() + "人"

        // The mileage is used exactly as getTotal_mileageStr() returns it, with only the fixed
        // label before it and "km" after it.
        holder.distance.text = "总里程" + nearByTeamBean.getTotal_mileageStr() + "km"
        holder.container.tag = nearByTeamBean
        holder.container.setOnClickListener { teamClickListener.invoke(nearByTeamBean) }
        // Both branches set visibility because a recycled holder may still show the badge from a
        // certified team.
        if (nearByTeamBean.is_auth) {
            holder.certifiedBadge.visibility = View.VISIBLE
        } else {
            holder.certifiedBadge.visibility = View.GONE
        }
    }

    class TeamViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container: LinearLayout = itemView.findViewById(R.id.item_discovery_find_team_container) as LinearLayout
        val avatar: ImageView = itemView.findViewById(R.id.item_discovery_find_team_avatar) as ImageView
        val certifiedBadge: ImageView = itemView.findViewById(R.id.item_discovery_find_team_certified) as ImageView
        val name: TextView = itemView.findViewById(R.id.item_discovery_find_team_name) as TextView
        val memberCount: TextView = itemView.findViewById(R.id.tv_count) as TextView
        val distance: TextView = itemView.findViewById(R.id.tv_distance) as TextView
    }
}
