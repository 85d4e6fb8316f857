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
import com.alrevo.run.model.NearByTeamBean

class DiscoveryTeamAdapter : RecyclerView.Adapter<DiscoveryTeamAdapter.TeamViewHolder>() {

    private val items: ArrayList<NearByTeamBean> = ArrayList()

    /**
     * setListener must run before any row is clicked, because the click handler reads this
     * lateinit.
     */
    private lateinit var onItemClickListener: OnItemClickListener<NearByTeamBean>

    override fun onCreateViewHolder(container: ViewGroup, position: Int): TeamViewHolder {
        return TeamViewHolder(
            LayoutInflater.from(
                container.context
            ).inflate(R.layout.item_discovery_find_team, container, false)
        )
    }

    override fun onBindViewHolder(holder: TeamViewHolder, position: Int) {
        val item = items[position]

        // Image loads are tied to BaseApplication.currentActivity, not to this row's context.
        Glide.with(BaseApplication.currentActivity)
            .load(item.avatar)
            .centerCrop()
            .placeholder(R.drawable.icon_ranks_head)
            .error(R.drawable.icon_ranks_head)
            .into(holder.avatar)
        holder.nameText.text = item.name
        // For example, member_num 8 shows "8人".
        holder.countText.text = "${item.member_num}人"
        // total_mileageStr is shown as is between a prefix and "km"; for example, "12.5" gives
        // "总里程12.5km".
        holder.distanceText.text = "总里程${item.total_mileageStr}km"

        holder.itemView.setOnClickListener {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(position, item, holder.itemView)
            }
        }

        // Both branches are needed because a recycled holder keeps the last visibility it was
        // given.
        if (item.is_auth){
            holder.certifiedIcon.visibility = View.VISIBLE
        }else{
            holder.certifiedIcon.visibility = View.GONE
        }

    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Appends rather than replaces, then rebinds every row.
     */
    fun addItems(list: List<NearByTeamBean>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    fun setListener(onItemClickListener: OnItemClickListener<NearByTeamBean>) {
        this.onItemClickListener = onItemClickListener
    }

    class TeamViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val avatar: ImageView = itemView.findViewById(R.id.iv_header)
        val nameText: TextView = itemView.findViewById(R.id.item_discovery_find_team_name)
        val countText: TextView = itemView.findViewById(R.id.tv_count)
        val distanceText: TextView = itemView.findViewById(R.id.tv_distance)
        val certifiedIcon: ImageView = itemView.findViewById(R.id.item_discovery_find_team_certified)
    }

}
