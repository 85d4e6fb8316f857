/*
 * Shows a nationwide team ranking in a RecyclerView. setData replaces the rows and redraws them,
 * and onBindViewHolder fills each row from one CountryRank.Rank. A tap on a row opens
 * TeamDetailsActivityNew. Ranks 1 to 3 show a medal image in place of the number text. On each
 * tap, the signed-in user's session decides whether team_type 1 (the user's own team) or 2 (any
 * other team) is sent. The adapter copies rows into its own list, so later changes to the list
 * given to setData do not reach it.
 */
package com.alrevo.run.find.ui.adapter

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.find.model.bean.CountryRank
import com.alrevo.run.ui.activity.TeamDetailsActivityNew

/**
 * 全国排行adapter
 */
class CountryRankAdapter(private val context: Context) : RecyclerView.Adapter<CountryRankAdapter.CountryRankViewHolder>() {

    /**
     * Adapter-owned rows. setData changes the contents rather than the reference, so getItemCount
     * and onBindViewHolder always read the same list object.
     */
    private var rankList: ArrayList<CountryRank.Rank> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryRankViewHolder {
        return CountryRankViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_country_rank,
                parent,
                false
            )
        )
    }

    /**
     * 设置数据
     */
    fun setData(dataList: ArrayList<CountryRank.Rank>) {
        // Clears before copying, so an empty dataList leaves zero rows. The full refresh after it
        // redraws every visible row.
        rankList.clear()
        rankList.addAll(dataList)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: CountryRankViewHolder, position: Int) {
        //数据绑定
        val rank: CountryRank.Rank = rankList[position]
        // Each branch sets the visibility of both numberText and numberImage, because a recycled
        // holder may come from a row with another rank. For example, rank 2 hides the text and
        // shows rankings_second, while rank 7 shows "7" and hides the image.
        when (rank.no) {
            1 -> {
                holder.numberText.visibility = View.GONE
                holder.numberImage.visibility = View.VISIBLE
                holder.numberImage.setImageResource(R.drawable.rankings_first)
            }
            2 -> {
                holder.numberText.visibility = View.GONE
                holder.numberImage.visibility = View.VISIBLE
                holder.numberImage.setImageResource(R.drawable.rankings_second)
            }
            3->{
                holder.numberText.visibility = View.GONE
                holder.numberImage.visibility = View.VISIBLE
                holder.numberImage.setImageResource(R.drawable.rankings_third)
            }
            else->{
                holder.numberText.text = rank.no.toString()
                holder.numberText.visibility = View.VISIBLE
                holder.numberImage.visibility = View.GONE
            }
        }
        // The default head icon shows while the avatar loads and again if loading fails.
        Glide.with(context)
            .load(rank.avatar)
            .placeholder(R.drawable.icon_ranks_head)
            .error(R.drawable.icon_ranks_head)
            .into(holder.avatar)
        //是否认证
        if (rank.is_auth) {
            val drawable: Drawable = context.resources.getDrawable(R.drawable.icon_ranks_certified)
            // setCompoundDrawables uses the bounds already set on the drawable, so they are set
            // here to the drawable's minimum size.
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            // 在textview 的右边
            holder.nameText.setCompoundDrawables(null, null, drawable, null)
        } else {
            // Clearing here stops a recycled row from keeping the badge of a certified team bound
            // earlier.
            holder.nameText.setCompoundDrawables(null, null, null, null)
        }
        holder.nameText.text = rank.name
        // Joins creation time, average mileage and member count with two spaces between them, with
        // 人 after the count.
        holder.descText.text = rank.created_time + "  " + rank.avg_mileage + "  " + rank.userCount + "人"
        holder.kmText.text = rank.distanceStr
        // The user is read from the session at tap time, not at bind time, so a team joined after
        // the row was bound is taken into account.
        holder.container.setOnClickListener {
            //跳转至团队详情界面
            val user = PreferenceManager.UserSession.getUser()
            //是否加入了团队
            if (!user.need_team) {
                val team = user.team_info

                // Counts as the user's own team only when team_info exists, its id is non-empty
                // and that id, read as an Int, equals rank.team_id. Any other case opens the team
                // as type 2.
                if (team != null && !TextUtils.isEmpty(team.id) && team.id.toInt() == rank.team_id) {
                    //跳转至本团界面
                    val intent = Intent(context, TeamDetailsActivityNew::class.java)
                    intent.putExtra("team_id", rank.team_id)
                    intent.putExtra("team_type", 1)
                    // NEW_TASK lets startActivity work when context is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                }else{
                    //跳转至其他团队界面
                    val intent = Intent(context, TeamDetailsActivityNew::class.java)
                    intent.putExtra("team_id", rank.team_id)
                    intent.putExtra("team_type", 2)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                }

            } else {
                //没有团队，直接进入判定为其他团队
                val intent = Intent(context, TeamDetailsActivityNew::class.java)
                // A user who still needs a team has none, so every row opens as another team (type
                // 2).
                intent.putExtra("team_id", rank.team_id)
                intent.putExtra("team_type", 2)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }

        }
    }


    override fun getItemCount(): Int = rankList.size

    /**
     * Finds every row view once, when the holder is created, so binding does no view lookups.
     */
    class CountryRankViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container: RelativeLayout = itemView.findViewById(R.id.item_country_rank_container)
        val avatar: ImageView = itemView.findViewById(R.id.item_country_rank_avater)
        val verifyIcon: ImageView = itemView.findViewById(R.id.item_team_number_verify)
        val numberImage: ImageView = itemView.findViewById(R.id.item_country_rank_number_img)
        val numberText: TextView = itemView.findViewById(R.id.item_country_rank_number)
        val nameText: TextView = itemView.findViewById(R.id.item_country_number_name)
        val descText: TextView = itemView.findViewById(R.id.item_country_number_desc)
        val kmText: TextView = itemView.findViewById(R.id.item_country_number_km)
    }
}
