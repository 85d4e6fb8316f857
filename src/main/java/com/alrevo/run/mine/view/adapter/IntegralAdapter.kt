/*
 * Lists point records, one row per record showing a description, a creation time and the point
 * value. addIntegrals appends rows, as when loading a further page, and replaceIntegrals swaps out
 * the whole list for a fresh load. Both redraw the entire list, and onBindViewHolder reads the
 * entry at the row's position.
 */
package com.alrevo.run.mine.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alrevo.run.R
import com.alrevo.run.model.IntegralList

class IntegralAdapter(private val context: Context) :  RecyclerView.Adapter<IntegralAdapter.IntegralViewHolder>() {

    private val integrals = ArrayList<IntegralList.Integral>()

    /**
     * Keeps the existing rows, so with 20 loaded and 20 more passed in, getItemCount becomes 40.
     */
    fun addIntegrals(dataList: ArrayList<IntegralList.Integral>) {
        integrals.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * Clearing first means an empty list leaves no rows.
     */
    fun replaceIntegrals(dataList: ArrayList<IntegralList.Integral>) {
        integrals.clear()
        integrals.addAll(dataList)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return integrals.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IntegralViewHolder {
        val integralView = LayoutInflater.from(context).inflate(R.layout.item_integral, parent, false)
        return IntegralViewHolder(integralView)
    }

    override fun onBindViewHolder(holder: IntegralViewHolder, position: Int) {
        val integral = integrals[position]
        holder.desc.text = integral.kindDes
        holder.created.text = integral.created_at
        // The point number is shown with a fixed text suffix appended.
        holder.integral.text = "${integral.integral}积分"
    }

    class IntegralViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val desc: TextView = itemView.findViewById(R.id.item_integral_desc)
        val created: TextView = itemView.findViewById(R.id.item_integral_created)
        val integral: TextView = itemView.findViewById(R.id.item_integral_integral)
    }
}
