/*
 * Shows a run of check-in day cells from RegistrationHistory items, which setData replaces as a
 * whole. The state picks the look. State 0 shows either an integral reward or a gift icon in
 * dimmed colors. States 1 and 2 show clock icons on a highlighted background. Each day label is
 * month.day, or "今天" when it matches today's formatted date. Position-based checks hide the first
 * cell's divider and show the right divider only on the last cell.
 */
package com.alrevo.run.find.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.find.model.bean.RegistrationHistory
import com.alrevo.run.util.CommonUtils

class ProceedRegistrationAdapter(private val context: Context) : RecyclerView.Adapter<ProceedRegistrationAdapter.ProceedRegistrationViewHolder>() {
    private var dataItems=ArrayList<RegistrationHistory>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProceedRegistrationViewHolder {
        val view= LayoutInflater.from(context).inflate(R.layout.item_registration_proceed,parent,false)
        return ProceedRegistrationViewHolder(view)
    }

    fun setData(dataList:ArrayList<RegistrationHistory>) {
        dataItems.clear()
        dataItems.addAll(dataList)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ProceedRegistrationViewHolder, position: Int) {
        val item=dataItems[position]
        // State 0 is further split by is_giftbag. Any other state or is_giftbag value sets
        // nothing, so a recycled holder keeps its previous look.
        when(item.state){
            0->{
                when(item.is_giftbag){
                    0->{
                        holder.icon.visibility=View.GONE
                        holder.integral.visibility=View.VISIBLE
                        // The integral is placed after a plus sign, so 5 gives "+5".
                        holder.integral.text="+"+item.integral
                        holder.integralBg.setBackgroundResource(R.drawable.bg_registration_normal)
                    }
                    1->{
                        holder.icon.visibility=View.VISIBLE
                        holder.integral.visibility=View.GONE
                        holder.icon.setImageResource(R.drawable.checkin_calendar_gift)
                        holder.integralBg.setBackgroundResource(R.drawable.bg_registration_normal)
                    }
                }
                // State 0 dims the divider and the day text. States 1 and 2 share the highlighted
                // background and colors and differ only in their icon.
                holder.divider.setBackgroundColor(context.resources.getColor(R.color.color_white_60))
                holder.day.setTextColor(context.resources.getColor(R.color.color_white_60))
            }
            1->{
                holder.icon.visibility=View.VISIBLE
                holder.integral.visibility=View.GONE
                holder.icon.setImageResource(R.drawable.checkin_clock_off)
                holder.integralBg.setBackgroundResource(R.drawable.bg_registration_select)
                holder.divider.setBackgroundColor(context.resources.getColor(R.color.bg_main_v2))
                holder.day.setTextColor(context.resources.getColor(R.color.bg_main_v2))
            }

            2->{
                holder.icon.visibility=View.VISIBLE
                holder.integral.visibility=View.GONE
                holder.icon.setImageResource(R.drawable.checkin_clock_no)
                holder.integralBg.setBackgroundResource(R.drawable.bg_registration_select)
                holder.divider.setBackgroundColor(context.resources.getColor(R.color.bg_main_v2))
                holder.day.setTextColor(context.resources.getColor(R.color.bg_main_v2))
            }
        }
        // This runs after the state branch, so it always wins for the first cell and leaves it
        // with no visible leading divider.
        if(position==0){
            holder.divider.setBackgroundColor(context.resources.getColor(R.color.transparent))
        }
        // An empty or null time_day leaves the day text from the previous binding. A non-numeric
        // time_day makes toInt throw NumberFormatException. For example, time_month 3 with
        // time_day "7" gives "3.07", which shows as "今天" when the formatted current date contains
        // "3.07".
        if(!TextUtils.isEmpty(item.time_day)){
            if(CommonUtils.formatDate(System.currentTimeMillis()).contains(item.time_month.toString()+"."+String.format("%02d",item.time_day.toInt()))){
                holder.day.text="今天"
            }else{
                holder.day.text=item.time_month.toString()+"."+String.format("%02d",item.time_day.toInt())
            }

        }

        // Only the last position shows the right divider. Both branches set the visibility, so
        // recycled holders don't keep a stale divider.
        if(position==dataItems.size-1){
            holder.dividerRight.visibility=View.VISIBLE
        }else{
            holder.dividerRight.visibility=View.GONE
        }

    }

    override fun getItemCount(): Int {
        return dataItems.size
    }

    class ProceedRegistrationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val divider:View=itemView.findViewById(R.id.item_registration_divider) as View
        val dividerRight:View=itemView.findViewById(R.id.item_registration_divider_right) as View
        val integral:TextView=itemView.findViewById(R.id.item_registration_integral) as TextView
        val day:TextView=itemView.findViewById(R.id.item_registration_day) as TextView
        val icon:ImageView=itemView.findViewById(R.id.item_registration_img) as ImageView
        val integralBg:RelativeLayout=itemView.findViewById(R.id.item_registration_integral_bg) as RelativeLayout
    }
}
