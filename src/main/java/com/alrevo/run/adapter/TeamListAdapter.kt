/*
 * Lists teams with an avatar, name, location and stats line, description, distance and a verified
 * badge, and hides the divider under the last row. Data arrives through addItems and clear, and
 * each is followed by a full redraw. Taps go to the optional listener with the bound position,
 * item and row view. The view holder looks up all its child views once, when it is created.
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
import com.alrevo.run.model.NearByTeamBean

class TeamListAdapter : RecyclerView.Adapter<TeamListAdapter.TeamItemViewHolder>() {

    private val items: ArrayList<NearByTeamBean> = ArrayList()

    private var listener: OnItemClickListener<NearByTeamBean>? = null

    /**
     * Inflated against the parent without attaching, so the root's layout_* attributes from the
     * XML are applied.
     */
    override fun onCreateViewHolder(container: ViewGroup?, position: Int): TeamItemViewHolder {
        return TeamItemViewHolder(
            LayoutInflater.from(
                container!!.context
            ).inflate(R.layout.layout_team_item, container, false)
        )
    }

    override fun onBindViewHolder(holder: TeamItemViewHolder?, position: Int) {
        val item = items[position]

        // Only the last row hides the v_during view, and INVISIBLE keeps its space so that row
        // stays the same height as the others. Because addItems redraws everything, the old last
        // row shows the view again once more items arrive.
        if (position == items.size - 1) {
            holder!!.mView.visibility = View.INVISIBLE
        } else {
            holder!!.mView.visibility = View.VISIBLE
        }

        Glide.with(BaseApplication.currentActivity)
            .load(item.avatar)
            .centerCrop()
            .placeholder(R.drawable.icon_ranks_head)
            .error(R.drawable.icon_ranks_head)
            .into(holder.mHeadIv)
        holder.mTeamNameTv.text = item.name
        // For example, city A, district B, 12 members and total_mileageStr 3.50 give "A,B  12人
        // 3.50km", with two spaces between the parts.
        holder.mTeamInfoTv.text =
            "${item.city},${item.district}  ${item.member_num}人  ${item.total_mileageStr}km"
        holder.mTeamDescTv.text = item.dsc
        holder.mDistanceTv.text = "${item.distance}km"

        holder.itemView.setOnClickListener {
            listener?.onItemClick(position, item, holder.itemView)
        }

        if (item.is_auth){
            holder.mAuthenticationTv.visibility = View.VISIBLE
        }else{
            holder.mAuthenticationTv.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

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

    class TeamItemViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {

        /**
         * All seven fields are assigned in bindViews, which init calls. Calling bindViews again
         * with another view re-points every field to that view's children.
         */
        lateinit var mHeadIv: ImageView
        lateinit var mTeamNameTv: TextView
        lateinit var mTeamDescTv: TextView
        lateinit var mTeamInfoTv: TextView
        lateinit var mDistanceTv: TextView
        lateinit var mAuthenticationTv: ImageView
        lateinit var mView: View

        init {
            bindViews(itemView)
        }

        fun bindViews(itemView: View?) {
            // itemView!! throws if the holder is built with a null view; the resulting smart cast
            // lets the following lookups skip the check.
            mHeadIv = itemView!!.findViewById<ImageView>(R.id.iv_team_icon)
            mTeamNameTv = itemView.findViewById<TextView>(R.id.tv_team_name)
            mTeamDescTv = itemView.findViewById<TextView>(R.id.tv_team_desc)
            mTeamInfoTv = itemView.findViewById<TextView>(R.id.tv_team_info)
            mDistanceTv = itemView.findViewById<TextView>(R.id.tv_distance)
            mAuthenticationTv = itemView.findViewById<ImageView>(R.id.iv_authentication)
            mView = itemView.findViewById(R.id.v_during)
        }
    }

}
