/*
 * Shows month cells, one per WalletRecordAllDetail passed to setMonths. The adapter is itself the
 * click listener of every cell container. Binding stores the cell's detail in the container's tag,
 * and onClick reads it back and passes the view and the detail to the listener set with
 * setOnMonthClickListener. Months with a nonzero count use a different text color from empty ones.
 */
package com.alrevo.run.mine.view.adapter

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.mine.model.http.WalletRecordAll

class WalletRecordMonthAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {
    /**
     * 月份的Layout的点击监听
     */
    interface OnMonthClickListener {
        fun onMonthClick(view: View, data: WalletRecordAll.WalletRecordAllDetail)
    }

    class MonthViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val background: ImageView = itemView.findViewById(R.id.item_dialog_run_records_month_bg)
        val monthText: TextView = itemView.findViewById(R.id.item_dialog_run_records_month_txt)
        val container: RelativeLayout = itemView.findViewById(R.id.item_dialog_run_records_month_container)
    }

    /**
     * Optional; clicks made before a listener is set are ignored.
     */
    private var listener: OnMonthClickListener? = null

    private val monthItems = arrayListOf<WalletRecordAll.WalletRecordAllDetail>()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindMonth(holder as MonthViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createMonthHolder(parent, viewType)
    }

    fun createMonthHolder(parent: ViewGroup, viewType: Int): MonthViewHolder {
        val monthHolder = MonthViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_dialog_run_records_month, parent, false)
        )
        // One listener serves all cells, so the tapped month comes from the view's tag, not from
        // the holder.
        monthHolder.container.setOnClickListener(this)
        return monthHolder
    }

    fun bindMonth(holder: MonthViewHolder, position: Int) {
        // Stops RecyclerView from reusing this holder for another position.
        holder.setIsRecyclable(false)

        val month = monthItems[position]
        // Compares with exactly 0.0; e.g. month 3 with count 0.0 shows "3月" in #999999, and any
        // other count shows it in #ff7a00.
        if (month.count != 0.0) {
            holder.monthText.setTextColor(Color.parseColor("#ff7a00"))
            holder.monthText.text = "" + month.month + "月"
        } else {
            holder.monthText.setTextColor(Color.parseColor("#999999"))
            holder.monthText.text = "" + month.month + "月"
        }
        // 设置tag
        holder.container.tag = monthItems[position]
    }

    override fun getItemCount(): Int {
        return monthItems.size
    }

    override fun onClick(v: View) {
        listener?.let {
            val detail = v.tag as WalletRecordAll.WalletRecordAllDetail
            it.onMonthClick(v, detail)
        }
    }

    fun setOnMonthClickListener(listener: OnMonthClickListener) {
        this.listener = listener
    }

    /**
     * The elements are copied into monthItems, so later changes to dataList do not reach the
     * adapter.
     */
    fun setMonths(dataList: ArrayList<WalletRecordAll.WalletRecordAllDetail>) {
        monthItems.clear()
        notifyDataSetChanged()
        monthItems.addAll(dataList)
        notifyDataSetChanged()
    }
}
