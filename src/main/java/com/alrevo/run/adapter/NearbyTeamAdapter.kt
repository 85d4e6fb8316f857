/*
 * Feeds a RecyclerView that lists nearby teams. A header row sits at position 0, and a trailing
 * load-more row is added once a page has arrived; an empty list shows a status row in place of
 * team rows. The adapter starts in a loading state, and updateData ends it while swapping in the
 * new array and the more-data flag. getItemCount and getItemViewType derive the row layout from
 * those values, and createItemViewHolder inflates one layout per type. bindItem sends each
 * position to a holder's bind, or to onLoadMore, and holders are inner so bind reads the adapter's
 * current flags.
 */
package com.alrevo.run.adapter

import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.bumptech.glide.Glide
import com.alrevo.run.MainIndexActivity
import com.alrevo.run.R
import com.alrevo.run.model.Team
import com.alrevo.run.team.activity.CreateTeamActivity
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.widget.EmojiTextVew
import com.alrevo.run.widget.ProgressLayout
import java.text.DecimalFormat

class NearbyTeamAdapter(private var dataList: Array<Team.NearBy>,
                        private val onItemClick : (datas : Team.NearBy) -> Unit,
                        private var moreAvaliablie: Boolean,
                        private val onLoadMore : () -> Unit ,
                        private val onReload : () -> Unit)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Starts true and is cleared by updateData. While true, no load-more row is counted and the
     * status row keeps its failure panel hidden.
     */
    private var loading = true

    /**
     * The four type codes are distinct ints, and the read-only getters below expose them outside
     * the adapter.
     */
    companion object {
        private val TYPE_ITEM = 0
        private val TYPE_LOAD_MORE = 1
        private val TYPE_HEADER = -1
        private val TYPE_STATUS = 2233

        val itemType get() = TYPE_ITEM
        val loadMoreType get() = TYPE_LOAD_MORE
        val headerType get() = TYPE_HEADER

        val statusType get() = TYPE_STATUS
    }

    /**
     * The array given becomes the entire content, with nothing merged. Clearing loading adds the
     * load-more row to the count, and then every row is redrawn.
     */
    fun updateData(datas: Array<Team.NearBy>, moreAvaliable: Boolean) {
        this.dataList = datas
        this.moreAvaliablie = moreAvaliable
        this.loading = false
        notifyDataSetChanged()
    }
    val isMoreAvailable get() = moreAvaliablie

    /**
     * The cast holds because createItemViewHolder returns only TeamViewHolder instances.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        bindItem(holder as TeamViewHolder?, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    /**
     * Team rows map position p to dataList[p - 1] because the header takes position 0. For
     * example, after updateData with 3 teams and more data available, itemCount is 5: positions 1
     * to 3 bind teams 0 to 2, and position 4 calls onLoadMore. Other non-team rows get an empty
     * Team.NearBy, which bind never reads for those types.
     */
    fun bindItem(holder: TeamViewHolder?, position: Int) {
        // Binding the last row, when it is not a team row, while more data is available triggers
        // onLoadMore instead of binding it. This can fire each time that row is rebound.
        if (moreAvaliablie && position == itemCount - 1 && getItemViewType(position) != TYPE_ITEM) {
            onLoadMore.invoke()
        } else if (getItemViewType(position) != TYPE_ITEM) {
            holder?.bind(Team.NearBy())
        } else if (position in 1..itemCount-1) {
            holder?.bind(dataList[position - 1])
        }
    }

    /**
     * Only the status holder receives onReload; the other holders keep the empty default. Any
     * other viewType leaves holder null, and the final !! then throws.
     */
    fun createItemViewHolder(parent: ViewGroup?, viewType: Int): TeamViewHolder {
        var holder: TeamViewHolder? = null
        if (viewType == TYPE_ITEM) {
            val view = LayoutInflater.from(parent?.context)
                    .inflate(R.layout.item_team, parent,false)
            holder =  TeamViewHolder(view,viewType,onItemClick)
        } else if (viewType == TYPE_LOAD_MORE) {
            val view = LayoutInflater.from(parent?.context)
                    .inflate(R.layout.view_more_progress, parent, false)
            holder =  TeamViewHolder(view, viewType,onItemClick)
        } else if (viewType == TYPE_HEADER) {
            val view = LayoutInflater.from(parent?.context)
                    .inflate(R.layout.item_join_team_header, parent, false)
            holder =  TeamViewHolder(view, viewType,onItemClick)
        } else if(viewType == TYPE_STATUS) {
            val view = LayoutInflater.from(parent?.context)
                    .inflate(R.layout.view_status, parent, false)
            holder = TeamViewHolder(view, viewType, onItemClick, onReload)
        }

        return holder!!
    }

    /**
     * Worked counts: loading with 0 teams gives 2 rows (header, status), loading with 3 gives 4,
     * and loaded with 3 gives 5. Loaded with 0 gives 2, still header and status.
     */
    override fun getItemCount() = if(loading && dataList.isEmpty()){2} else if(loading) {dataList.size + 1} else {dataList.size + 2}

    /**
     * The emptiness check comes before the load-more check. Because of that order, an empty list
     * after loading shows header then status and never a load-more row.
     */
    override fun getItemViewType(position: Int) = when {
        position == 0 -> TYPE_HEADER
        dataList.isEmpty() -> TYPE_STATUS
        position == itemCount - 1 && !loading -> TYPE_LOAD_MORE
        else -> TYPE_ITEM
    }

    inner class TeamViewHolder(view: View, private val viewType: Int,
                               val itemClick : (datas: Team.NearBy) -> Unit,
                               val reload: () -> Unit = {}
                               ) : RecyclerView.ViewHolder(view){

        // Read once when the holder is created, so a recycled holder keeps measuring from that
        // location even if the stored coordinates change later.
        private val myLocation = LatLng(PreferenceManager.lat, PreferenceManager.lon)
        // Keeps two decimals, so 12.3456 is shown as 12.35.
        private val format = DecimalFormat("0.00")

        fun bind(team: Team.NearBy) {
            if (viewType == TYPE_ITEM) {
                itemView.findViewById<TextView>(R.id.txt_team_city_name).text = team.district
                itemView.findViewById<EmojiTextVew>(R.id.txt_team_name).setValue(team.name)
                Glide.with(itemView.context).load(team.avatar).into(itemView.findViewById<ImageView>(R.id.img_team_logo))
                itemView.findViewById<TextView>(R.id.txt_team_member_num).text = "队员人数 ${team.member_num} 人"
                itemView.findViewById<TextView>(R.id.txt_team_integrated).text = "总里程 ${format.format(team.total_mileage)} KM"
                itemView.findViewById<TextView>(R.id.txt_team_mile).text = "人均公里数 ${format.format(team.avg_mileage)} KM"
                // calculateLineDistance returns metres, and the division below turns them into
                // kilometres. For example, 1534 m is shown as 1.53.
                val distance = AMapUtils.calculateLineDistance(myLocation, LatLng(team.coordinates.lat, team.coordinates.lon))
                itemView.findViewById<TextView>(R.id.txt_team_distance).text = "距离: ${format.format(distance / 1000.0)}KM"
                // 设置认证
                if (team.is_auth) {
                    // INVISIBLE keeps the label's space in the layout while the badge image shows.
                    itemView.findViewById<TextView>(R.id.txt_certification).visibility = View.INVISIBLE
                    itemView.findViewById<View>(R.id.img_certification).visibility = View.VISIBLE
                } else {
                    // Both branches set the visibility of both views, so a recycled row never
                    // keeps the other state's badge.
                    itemView.findViewById<TextView>(R.id.txt_certification).text = "未认证"
                    itemView.findViewById<TextView>(R.id.txt_certification).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.txt_certification).setTextColor(Color.parseColor("#666666"))
                    itemView.findViewById<TextView>(R.id.txt_certification).setBackgroundResource(R.drawable.btn_certification_orange_border_normal)
                    itemView.findViewById<View>(R.id.img_certification).visibility = View.GONE
                }
                // The listener is replaced on each bind, so a click reports the team currently
                // shown, not one from an earlier binding.
                itemView.setOnClickListener { itemClick.invoke(team) }
            } else if (viewType == TYPE_LOAD_MORE) {
                if (moreAvaliablie) {
                    itemView.findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_value).text = "正在加载..."
                } else {
                    itemView.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tv_value).text = "没有更多"
                }
            } else if (viewType == TYPE_HEADER) {
                // These listeners are reassigned on every bind. The search entry gets an empty
                // listener, so taps on it do nothing.
                itemView.findViewById<LinearLayout>(R.id.layout_to_create_team).setOnClickListener {
                    itemView.context.startActivity(Intent(itemView.context, CreateTeamActivity::class.java).putExtra("need", false))
                }
                itemView.findViewById<LinearLayout>(R.id.layout_to_search_team).setOnClickListener { }
                itemView.findViewById<LinearLayout>(R.id.layout_to_free_team).setOnClickListener {
                    itemView.context.startActivity(Intent(itemView.context, MainIndexActivity::class.java))
                }
            } else if(viewType == TYPE_STATUS) {
                itemView.findViewById<ProgressLayout>(R.id.layout_status).visibility = View.VISIBLE
                // The failure panel is hidden during the first load and shown once updateData has
                // delivered an empty array. Tapping it calls the onReload passed to the adapter.
                itemView.findViewById<LinearLayout>(R.id.layout_status_loading_fail).visibility = if (loading) View.GONE else View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.layout_status_loading_fail).setOnClickListener {
                    reload()
                }
            }
        }
    }
}
