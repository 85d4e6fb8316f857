/*
 * Shows team entries in a RecyclerView using the item_user_info_team layout. The items list is the
 * caller's own object, kept by reference and not copied, so the caller changes its content and
 * must notify the adapter. Each bind first checks that the element is a UserInfoEntity.Team. It
 * then fills the name, description, a combined stats line, the distance and the verified icon, and
 * wires row taps to itemClick.
 */
package com.alrevo.run.mine.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.mine.model.http.UserInfoEntity

class TeamAdapter<T>(private val context: Context, private val items: ArrayList<T>, val itemClick: (UserInfoEntity.Team) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class TeamViewHolder(itemView: View, private val itemClick: (UserInfoEntity.Team) -> Unit) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.item_user_team_name)
        val avatar: ImageView = itemView.findViewById(R.id.item_user_team_avatar)
        val dsc: TextView = itemView.findViewById(R.id.item_user_team_dsc)
        val data: TextView = itemView.findViewById(R.id.item_user_team_data)
        val authIcon: ImageView = itemView.findViewById(R.id.item_user_team_auth)
        val distance: TextView = itemView.findViewById(R.id.item_user_team_dis)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createTeamHolder builds every holder.
        bindTeam(holder as TeamAdapter<T>.TeamViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createTeamHolder(parent, viewType)
    }

    fun createTeamHolder(parent: ViewGroup, viewType: Int): TeamViewHolder {
        return TeamViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_user_info_team, parent, false), itemClick
        )
    }

    fun bindTeam(holder: TeamViewHolder, position: Int) {
        val item = items[position]
        // Elements of any other type are skipped, so such a row keeps whatever it was inflated or
        // last bound with.
        if (item is UserInfoEntity.Team) {
            if (holder.avatar != null) {
                Glide.with(context).load(item.avatar).into(holder.avatar)
            }
            holder.name.text = item.name
            holder.dsc.text = item.dsc
            // Joins three fields with spaces, e.g. location "A", membercount 12 and total_mileage
            // 340 give "A 12人 340km".
            holder.data.text = "${item.location} ${item.membercount}人 ${item.total_mileage}km"
            holder.distance.text = "${item.distance}km"
            // Visibility is set in both branches because holders are reused; without the GONE
            // branch the icon would carry over from an earlier verified team.
            if (item.is_auth) {
                holder.authIcon.visibility = View.VISIBLE
            } else {
                holder.authIcon.visibility = View.GONE
            }

            // The listener is replaced on each bind, so a recycled row passes the team now bound
            // to it.
            holder.itemView.setOnClickListener {
                itemClick.invoke(item)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
