/*
 * Shows a user's run records as cards with distance, start time, duration, points, a run-type
 * label and badge, an optional nested list of run flags, and a detail arrow. Data arrives through
 * setItems, which replaces the list, or addItems, which appends to it; clear empties it. Clicks
 * use one shared handler: onCreateViewHolder registers the adapter itself on each card container,
 * onBindViewHolder stores the bound item in that container's tag, and onClick reads the tag back
 * and passes it to the listener given to setOnItemClickListener. itemMode is read at bind time, so
 * a new mode reaches already shown rows only after they are rebound.
 */
package com.alrevo.run.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.base.app.BaseApplication
import com.alrevo.run.model.RunRecordSummay.RunRecordItem
import com.alrevo.run.widget.FullyLinearLayoutManager
import java.text.DecimalFormat

class RunRecordAdapter<T> : RecyclerView.Adapter<RunRecordAdapter.RunRecordViewHolder>(), View.OnClickListener {

    private val kinds = ArrayList<Int>()
    val items = ArrayList<RunRecordItem>()

    private var listener: OnRecordClickListener? = null
    /**
     * Only 1 hides the arrow; the default -1 and any other value show it.
     */
    private var itemMode: Int = -1

    override fun onBindViewHolder(holder: RunRecordViewHolder, position: Int) {
        val item: RunRecordItem = items[position]
        // Two fixed decimals plus the unit, e.g. a distance of 3.456 shows "3.46KM" and 5.0 shows
        // "5.00KM".
        holder.mileage.text = "${DecimalFormat("0.00").format(item.distance)}KM"
        holder.startTime.text = item.start_time
        holder.duration.text = item.duration
        holder.integral.text = item.integral.toString() + "积分"
        // Kind 2 gets the "例跑" label and badge and shows typeText; any other kind counts as "普通跑".
        // INVISIBLE still keeps typeText's space, so the rows stay aligned.
        if (item.kind == 2) {
            holder.flag.setBackgroundResource(R.drawable.bg_run_example)
            holder.type.text = "例跑"
            holder.typeText.visibility = View.VISIBLE
        } else {
            holder.flag.setBackgroundResource(R.drawable.bg_run_nomal)
            holder.type.text = "普通跑"
            holder.typeText.visibility = View.INVISIBLE
        }
        // Runs after the kind branch, so any nonzero is_overSpeed replaces the kind badge with the
        // overspeed one.
        if(item.is_overSpeed!=0){
            holder.flag.setBackgroundResource(R.drawable.bg_run_overspeed)
        }
        /**
         * 设置跑步标记flag
         */
        if (null != item.flags && item.flags!!.size > 0) {
            // Each bind gives the nested list a new layout manager and a new RunFlagAdapter, so a
            // reused holder never shows the flags of the item it held before.
            holder.flagList.visibility = View.VISIBLE
            val context: Context = BaseApplication.currentActivity!!
            holder.flagList.layoutManager = FullyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            val flagAdapter = RunFlagAdapter()
            holder.flagList.adapter=flagAdapter
            flagAdapter.addRunFlags(item.flags!!)
        } else {
            // Null or empty flags hide the nested list; GONE also removes the space it took up.
            holder.flagList.visibility = View.GONE
        }

        // onClick depends on this tag to know which record the tapped card belongs to; without it
        // the cast there would fail.
        holder.container.tag = item

        if (1 == itemMode) {
            holder.arrow.visibility = View.GONE
        } else {
            holder.arrow.visibility = View.VISIBLE
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RunRecordViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_run_record_new, parent, false)
        // One listener, the adapter itself, serves every row, because the row is looked up through
        // the tag at click time.
        view.findViewById<View>(R.id.item_run_record_new_container).setOnClickListener(this)
        return RunRecordViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun clear() {
        kinds.clear()
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Appends without clearing, so existing rows stay and the new records follow them.
     */
    fun addItems(dataList: ArrayList<RunRecordItem>) {
        items.addAll(dataList)
        for (it: RunRecordItem in dataList) {
            kinds.add(it.kind)
        }
        notifyDataSetChanged()
    }

    override fun onClick(v: View) {
        // With no listener set, the tap is ignored.
        listener?.onItemClick(v, v.tag as RunRecordItem)
    }

    fun setOnItemClickListener(listener: OnRecordClickListener) {
        this.listener = listener
    }

    /**
     * Empties the list and notifies, then adds the new records and notifies again, so the old rows
     * are dropped before the new data is shown.
     */
    fun setItems(dataList: ArrayList<RunRecordItem>) {
        this.kinds.clear()
        this.items.clear()
        notifyDataSetChanged()
        this.items.addAll(dataList)
        for (it: RunRecordItem in dataList) {
            kinds.add(it.kind)
        }
        notifyDataSetChanged()
    }

    class RunRecordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mileage: TextView = itemView.findViewById(R.id.item_run_record_new_mileage)
        val startTime: TextView = itemView.findViewById(R.id.item_run_record_new_starttime)
        val integral: TextView = itemView.findViewById(R.id.item_run_record_new_integral)
        private val overspeedView: TextView = itemView.findViewById(R.id.item_run_record_new_overspeed)
        val arrow: ImageView = itemView.findViewById(R.id.item_run_record_new_arrow)
        val type: TextView = itemView.findViewById(R.id.item_run_record_type)
        val duration: TextView = itemView.findViewById(R.id.item_run_record_new_duration)
        val container: RelativeLayout = itemView.findViewById(R.id.item_run_record_new_container)
        val flag:ImageView=itemView.findViewById(R.id.iv_run_flag)
        val flagList:RecyclerView=itemView.findViewById(R.id.rlv_list)
        val typeText: TextView = itemView.findViewById(R.id.item_run_record_type_text)

    }

    interface OnRecordClickListener {
        fun onItemClick(view: View, item: RunRecordItem)
    }

    /**
     * Affects only rows bound after this call; call it before setting data so every row uses the
     * same mode.
     */
    fun setItemMode(mode: Int) {
        this.itemMode = mode
    }

}
