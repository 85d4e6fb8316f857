/*
 * Binds DiscoveryAction events to list rows, loads each cover with Glide and passes row taps to
 * the itemClick callback given at construction. setData replaces the backing list and addData
 * appends to it. onBindViewHolder branches on competitionType. Type 0 hides the counter and the
 * container and only sets the cover and title. Type 1 also shows the sign-up count, a type icon
 * from activityType and a status badge from activityState. The time range, the address and the
 * click listener are written for every row whatever its type.
 */
package com.alrevo.run.find.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.find.model.bean.DiscoveryAction

class OfficialEventAdapter(private val context: Context, val itemClick: (DiscoveryAction) -> Unit) : RecyclerView.Adapter<OfficialEventAdapter.EventViewHolder>() {
    private val events= ArrayList<DiscoveryAction>()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_official_event, parent, false)
            return EventViewHolder(view)
    }

    fun setData(list: ArrayList<DiscoveryAction>) {
        events.clear()
        events.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Appends without clearing, so items given twice appear twice. notifyDataSetChanged rebinds
     * every row, not only the appended range.
     */
    fun addData(list: ArrayList<DiscoveryAction>) {
        events.addAll(list)
        notifyDataSetChanged()

    }

    override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
        val event=events[position]
        // Fake bold is a paint flag, so it stays set on the TextView once applied.
        val titlePaint=holder.title.paint
        titlePaint.isFakeBoldText = true
        // A competitionType other than 0 or 1 sets no cover or title, so a recycled holder keeps
        // the previous event's image and text.
        when(event.competitionType){
            0->{
                holder.container.visibility=View.GONE
                holder.timeNum.visibility=View.GONE
                // The placeholder shows while the image loads, and the same drawable is used if
                // the load fails.
                Glide
                        .with(context)
                        .load(event.cover_origin)
                        .placeholder(R.drawable.bg_main_header)
                        .error(R.drawable.bg_main_header)
                        .into(holder.image)
                holder.title.text=event.title
            }
            1->{
                holder.container.visibility=View.VISIBLE
                Glide
                        .with(context)
                        .load(event.cover_origin)
                        .placeholder(R.drawable.bg_main_header)
                        .error(R.drawable.bg_main_header)
                        .into(holder.image)
                holder.title.text=event.title
                // A count of zero or below shows as zero. For example, -3 gives "0人报名" and 12
                // gives "12人报名". Both views get the same text, and the address check below decides
                // which one is visible.
                if(event.signCount<=0){
                    holder.num.visibility=View.VISIBLE
                    holder.num.text="0人报名"
                    holder.timeNum.text="0人报名"
                }else{
                    holder.num.visibility=View.VISIBLE
                    holder.num.text=event.signCount.toString()+"人报名"
                    holder.timeNum.text=event.signCount.toString()+"人报名"
                }

                // TextUtils.isEmpty treats null as empty. With no address, the count shows through
                // timeNum and the container is hidden. Otherwise the container stays visible and
                // timeNum is hidden. This check overrides the VISIBLE set at the start of this
                // branch.
                if (TextUtils.isEmpty(event.activity_address)){
                    holder.timeNum.visibility=View.VISIBLE
                    holder.container.visibility=View.GONE
                }else{
                    holder.timeNum.visibility=View.GONE
                    holder.container.visibility=View.VISIBLE
                }
                // An activityType outside 0 and 1 leaves whatever icon the recycled holder last
                // had.
                when(event.activityType){
                    0-> holder.typeIcon.setImageResource(R.drawable.tip_xianshangsai_icon)
                    1-> holder.typeIcon.setImageResource(R.drawable.tip_xianxiasai_icon)
                }
                // Only states 1 to 5 are handled; any other value leaves the badge's text and
                // background from the previous binding. State 1 appends signDay to its text.
                when(event.activityState){
                    //报名时间未开始
                    1->{
                        holder.status.setBackgroundResource(R.drawable.bg_nearby_action_state_sign)
                        holder.status.text="距报名开始：${event.signDay}"
                    }
                    //报名中
                    2->{
                        holder.status.setBackgroundResource(R.drawable.bg_nearby_action_state_sign)
                        holder.status.text="报名中"
                    }
                    //报名结束
                    3->{
                        holder.status.setBackgroundResource(R.drawable.bg_nearby_action_state_sign_finish)
                        holder.status.text="报名已结束"
                    }
                    //比赛中
                    4->{
                        holder.status.setBackgroundResource(R.drawable.bg_nearby_action_state_process)
                        holder.status.text="比赛中"
                    }
                    //比赛结束
                    5->{
                        holder.status.setBackgroundResource(R.drawable.bg_nearby_action_state_finish)
                        holder.status.text="已结束"
                    }
                }
            }
        }
        // Runs for every competitionType, so location is filled even when the address is empty and
        // hidden.
        holder.time.text="${event.start_time} - ${event.end_time}"
        holder.location.text= event.activity_address
        // The listener is replaced on each bind and captures this row's event, so a tap on a
        // recycled view reports the item currently shown.
        holder.itemView.setOnClickListener {
            itemClick(event)
        }
    }

    override fun getItemCount(): Int {
        return events.size
    }

    class EventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image : ImageView= itemView.findViewById(R.id.item_event_img) as ImageView
        val title : TextView= itemView.findViewById(R.id.item_event_title) as TextView
        val time : TextView= itemView.findViewById(R.id.item_event_time) as TextView
        val location : TextView= itemView.findViewById(R.id.item_event_location) as TextView
        val status : TextView= itemView.findViewById(R.id.item_event_status) as TextView
        val typeIcon : ImageView= itemView.findViewById(R.id.item_event_type) as ImageView
        val num: TextView = itemView.findViewById(R.id.item_event_num) as TextView
        val timeNum: TextView = itemView.findViewById(R.id.item_event_time_num) as TextView
        val container: LinearLayout = itemView.findViewById(R.id.item_event_container) as LinearLayout
    }
}
