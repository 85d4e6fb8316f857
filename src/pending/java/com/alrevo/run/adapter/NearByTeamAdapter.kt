package com.alrevo.run.adapter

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
 * Starts empty and is filled only through addItems, which appends.
 */
class NearByTeamAdapter(private val mContext: Context) :
    RecyclerView.Adapter<NearByTeamAdapter.TeamViewHolder>() {

    private val items: ArrayList<NearByTeamBean> = ArrayList()

    private val decimalFormat = DecimalFormat("0.00")
    private var listener: OnItemClickListener<NearByTeamBean>? = null
    override fun onCreateViewHolder(container: ViewGroup?, position: Int): TeamViewHolder = TeamViewHolder(
        LayoutInflater.from(
            mContext
        ).inflate(R.layout.item_discovery_find_team, container, false)
    )

    override fun onBindViewHolder(holder: TeamViewHolder?, position: Int) {
        val item = items[position]

        // The holder is asserted non-null here, and the lines below rely on that.
        Glide.with(mContext)
            .load(item.avatar)
            .asBitmap()
            .placeholder(R.drawable.icon_ranks_head)
            .error(R.drawable.icon_ranks_head)
            .into(holder!!.avatar)

        holder.nameText?.text = item.name

        holder.countText?.text = "${item.member_num}人"
        // Both branches are needed because holders are recycled. Without the else, a reused row
        // would keep an earlier team's badge.
        if (item.is_auth){
            holder.certifiedIcon?.visibility = View.VISIBLE
        }else{
            holder.certifiedIcon?.visibility = View.GONE
        }

        // The listener is read when the row is clicked, so setListener still takes effect after
        // rows are bound.
        holder.itemView?.setOnClickListener {
            listener?.onItemClick(position, item, holder.itemView)
        }
    }

    override fun getItemCount() = items.size

    /**
     * Appends to the current items rather than replacing them; call clear first for a fresh list.
     * Every row is rebound.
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
        listener = onItemClickListener
    }

    /**
     * Each lookup is cast with as, so a layout without one of these ids throws when the holder is
     * built.
     */
    class TeamViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        val avatar: ImageView? = itemView?.findViewById<ImageView>(R.id.iv_header) as ImageView
        val certifiedIcon: ImageView? = itemView?.findViewById<ImageView>(R.id.item_discovery_find_team_certified) as ImageView
        private val container: LinearLayout? = itemView?.findViewById<LinearLayout>(R.id.item_discovery_find_team_container) as LinearLayout
        val nameText: TextView? = itemView?.findViewById<TextView>(R.id.item_discovery_find_team_name) as TextView
        val countText: TextView? = itemView?.findViewById<TextView>(R.id.tv_count) as TextView
        private val distanceText: TextView? = itemView?.findViewById<TextView>(R.id.tv_distance) as TextView

    }


}
