/*
 * Shows month cells for the run-records dialog. Each cell's label is the record's item value
 * followed by "月", in dark text when the month has mileage and in grey when its mileage is zero.
 * Taps go through one shared handler: the adapter is registered on each container, the bound
 * record is stored in the container's tag, and onClick forwards it to the OnMonthClickListener.
 */
package com.alrevo.run.adapter

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.model.RunRecordAll.RunRecordAllDetail

class RunRecordMonthAdapter : RecyclerView.Adapter<RunRecordMonthAdapter.RunRecordMonthViewHolder>(),View.OnClickListener {

    private val items = ArrayList<RunRecordAllDetail>()
    private var listener: OnMonthClickListener? = null

    override fun onBindViewHolder(holder: RunRecordMonthViewHolder, position: Int) {
        // Marking the holder non-recyclable stops RecyclerView from reusing its views while it is
        // marked, so a bound cell does not go back to the pool.
        holder.setIsRecyclable(false)

        val item: RunRecordAllDetail = items[position]
        // Only an exact 0.0 greys the cell. For example, item 3 with mileage 0.0 shows "3月" in
        // #cccccc, and item 3 with mileage 12.5 shows "3月" in #333333.
        if (item.mileage != 0.0) {
            holder.text.setTextColor(Color.parseColor("#333333"))
            holder.text.text = item.item.toString() + "月"
        } else {
            holder.text.setTextColor(Color.parseColor("#cccccc"))
            holder.text.text = item.item.toString() + "月"
        }
        // onClick reads this tag to find the tapped month's record.
        holder.container.tag = items[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RunRecordMonthViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_dialog_run_records_month, parent, false)
        // The adapter itself handles taps for every cell, and the tag tells it which record was
        // tapped.
        view.findViewById<View>(R.id.item_dialog_run_records_month_container).setOnClickListener(this)
        return RunRecordMonthViewHolder(view)
    }

    override fun onClick(v: View) {
        listener?.onItemClick(v,v.tag as RunRecordAllDetail)
    }

    fun setOnItemClickListener(listener: OnMonthClickListener) {
        this.listener=listener
    }

    /**
     * Notifies once after clearing and again after adding, so this replaces the months instead of
     * appending to them.
     */
    fun setItems(dataList: ArrayList<RunRecordAllDetail>) {
        items.clear()
        notifyDataSetChanged()
        items.addAll(dataList)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class RunRecordMonthViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val background: ImageView = itemView.findViewById(R.id.item_dialog_run_records_month_bg)
        val text: TextView = itemView.findViewById(R.id.item_dialog_run_records_month_txt)
        val container:RelativeLayout=itemView.findViewById(R.id.item_dialog_run_records_month_container)

    }
    interface OnMonthClickListener{
        fun onItemClick(view: View, item: RunRecordAllDetail)
    }

}
