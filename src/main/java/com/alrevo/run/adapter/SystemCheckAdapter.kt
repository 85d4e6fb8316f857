/*
 * Shows system check results, one row per SystemCheckData, with its name and description. setData
 * replaces the whole list and refreshes every row. Rows are inflated with the Activity passed to
 * the constructor, not with the parent's context.
 */
package com.alrevo.run.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.model.SystemCheckData

class SystemCheckAdapter(context: Activity): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val context = context
    /**
     * The adapter keeps its own list. setData copies entries into it, so later additions or
     * removals on the caller's list are not seen until setData is called again.
     */
    private var dataList = ArrayList<SystemCheckData>()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as SystemCheckViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return inflateViewHolder(parent, viewType)
    }

    class SystemCheckViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Both views are found once, when the holder is created.
         */
        val nameTv = itemView.findViewById(R.id.item_system_check_name) as TextView
        val descTv = itemView.findViewById(R.id.item_system_check_desc) as TextView
    }

    fun inflateViewHolder(parent: ViewGroup, viewType: Int): SystemCheckViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_system_check, parent, false)
        return SystemCheckViewHolder(view)
    }

    fun bindItem(holder: SystemCheckViewHolder, position: Int){
        val data = dataList[position]
        holder.nameTv.text = data.name
        holder.descTv.text = data.desc
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Clearing before adding replaces the data rather than appending to it, so an empty list
     * leaves the adapter with no rows.
     */
    fun setData(newData: ArrayList<SystemCheckData>) {
        dataList.clear()
        dataList.addAll(newData)
        notifyDataSetChanged()
    }
}
