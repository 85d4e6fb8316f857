/*
 * Shows RegistrationHistory items as day cells, with seven fixed weekday header items placed ahead
 * of the caller's data. setData rebuilds the single backing list each time it is called. Binding
 * sets each cell's day text and its color from is_month, and shows the signed icon only when state
 * is 1.
 */
package com.alrevo.run.find.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.find.model.bean.RegistrationHistory

class FinishedRegistrationAdapter(private val context: Context) : RecyclerView.Adapter<FinishedRegistrationAdapter.FinishedRegistrationViewHolder>() {
    private var dataItems=ArrayList<RegistrationHistory>()
    // Weekday header cells placed before the data on every setData
    private var weekdayHeaders=ArrayList<RegistrationHistory>()

    init {
        // The seven header items are built once and reused on every setData. The order listed here
        // is the order in which they appear before the data.
        weekdayHeaders.add(RegistrationHistory(0,0,1,0,"日",0))
        weekdayHeaders.add(RegistrationHistory(0,0,1,0,"一",0))
        weekdayHeaders.add(RegistrationHistory(0,0,1,0,"二",0))
        weekdayHeaders.add(RegistrationHistory(0,0,1,0,"三",0))
        weekdayHeaders.add(RegistrationHistory(0,0,1,0,"四",0))
        weekdayHeaders.add(RegistrationHistory(0,0,1,0,"五",0))
        weekdayHeaders.add(RegistrationHistory(0,0,1,0,"六",0))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FinishedRegistrationViewHolder {
        val view= LayoutInflater.from(context).inflate(R.layout.item_registration_finished,parent,false)
        return FinishedRegistrationViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataItems.size
    }

    /**
     * The list is cleared and then refilled with the headers first, so positions 0 to 6 always
     * hold headers and data item i lands at position i + 7. An empty dataList still shows the
     * seven headers. The count stays 0 until the first call.
     */
    fun setData(dataList:ArrayList<RegistrationHistory>){
        dataItems.clear()
        dataItems.addAll(weekdayHeaders)
        dataItems.addAll(dataList)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: FinishedRegistrationViewHolder, position: Int) {
        val item=dataItems[position]
        // An is_month value other than 0 or 1 sets neither text nor color, so a recycled holder
        // keeps what its previous item showed.
        when(item.is_month){
            0->{
                holder.dayText.text=item.time_day
                holder.dayText.setTextColor(context.resources.getColor(R.color.color_white_60))
            }
            1->{
                holder.dayText.text=item.time_day
                holder.dayText.setTextColor(context.resources.getColor(R.color.bg_main_v2))
            }
        }

        // Both branches set the visibility, so a recycled holder never carries over an icon.
        // INVISIBLE keeps the icon's space in the layout.
        if(item.state!=1){
            holder.signedIcon.visibility=View.INVISIBLE
        }else{
            holder.signedIcon.visibility=View.VISIBLE
        }

    }

    class FinishedRegistrationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val dayText:TextView=itemView.findViewById(R.id.item_registration_finished_day) as TextView
        val signedIcon:ImageView=itemView.findViewById(R.id.item_registration_finished_signed) as ImageView
    }
}
