/*
 * Shows charm records in a RecyclerView, one row per record with its charm amount, type
 * description and date. Records live in a private list that only `addRecords`, `clearRecords` and
 * `replaceRecords` change, and each of these calls `notifyDataSetChanged` so every visible row is
 * rebound. Each created row registers the adapter as the click listener of its bottom area, and
 * `onClick` passes the clicked view's tag on to the registered `CharmRecordClickListener`.
 */
package com.alrevo.run.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.model.CharmRecordDataBean

class CharmRecordAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    private var records = arrayListOf<CharmRecordDataBean>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return inflateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // The cast holds because `onCreateViewHolder` only ever returns a `CharmRecordViewHolder`.
        bindItem(holder as CharmRecordViewHolder, position)
    }

    fun inflateViewHolder(parent: ViewGroup, viewType: Int): CharmRecordViewHolder {
        // Passing the parent with attachToRoot false applies the RecyclerView's layout params
        // without adding the view, which RecyclerView does itself.
        var view = LayoutInflater.from(parent.context).inflate(R.layout.layout_charm_record_item, parent, false)
        // Every row shares the adapter as its listener, so `onClick` identifies the record only
        // through the clicked view's tag.
        view.findViewById<View>(R.id.rl_bottom).setOnClickListener(this)
        return CharmRecordViewHolder(view)
    }

    fun bindItem(holder: CharmRecordViewHolder, position: Int) {
        // The position must be in 0 until `records.size`; otherwise `get` throws
        // IndexOutOfBoundsException.
        var data = records.get(position)
        holder.numText.text = data.charm.toString()
        holder.nameText.text = data.typeDes.toString()
        holder.timeText.text = data.date.toString()
    }

    override fun getItemCount(): Int {
        return records.size
    }

    class CharmRecordViewHolder : RecyclerView.ViewHolder {
        val nameText: TextView
        val timeText: TextView
        val numText: TextView

        constructor(itemView: View) : super(itemView) {
            nameText = itemView.findViewById(R.id.tv_charm_name) as TextView
            timeText = itemView.findViewById(R.id.tv_charm_time) as TextView
            numText = itemView.findViewById(R.id.tv_charm_num) as TextView
        }
    }

    fun clearRecords() {
        records.clear()
        notifyDataSetChanged()
    }

    /**
     * Appends after the existing rows and keeps duplicates.
     */
    fun addRecords(dataList: List<CharmRecordDataBean>) {
        records.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * Returns the backing list itself, so changes made through it show no rows until a notify
     * call.
     */
    fun getRecords(): ArrayList<CharmRecordDataBean> {
        return records
    }

    override fun onClick(view: View) {
        // Does nothing while no listener is set.
        clickListener?.let {
            var bean = view.getTag() as CharmRecordDataBean
            it.onItemClick(view, bean)
        }
    }

    interface CharmRecordClickListener {
        fun onItemClick(view: View, data: CharmRecordDataBean?)
    }

    private var selectedPosition = -1
    /**
     * Empties the list and then fills it from `dataList`, so no old rows survive, unlike in
     * `addRecords`.
     */
    fun replaceRecords(dataList: List<CharmRecordDataBean>) {
        records.clear()
        notifyDataSetChanged()
        records.addAll(dataList)
        notifyDataSetChanged()
    }

    private var clickListener: CharmRecordClickListener?=null
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }
}
