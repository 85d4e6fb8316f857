/*
 * Shows gambit topics in a RecyclerView. setData replaces and addData appends to an internal list.
 * onCreateViewHolder inflates item_gambit_list rows, and onBindViewHolder fills each row with the
 * topic background image, the name and a colored participant count. Taps on a row go to the
 * itemClick callback.
 */
package com.alrevo.run.find.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.find.model.bean.ActionBean

class GambitAdapter2(private val context: Context, val itemClick: ((ActionBean.Gambit) -> Unit)): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class GambitViewHolder (itemView: View, private val itemClick: ((ActionBean.Gambit) -> Unit)): RecyclerView.ViewHolder(itemView) {
        val image = itemView.findViewById<ImageView>(R.id.item_img)
        val title = itemView.findViewById<TextView>(R.id.title)
        val person = itemView.findViewById<TextView>(R.id.person)
    }

    /**
     * The adapter owns this list; the caller's entries are copied in by addAll, so later changes
     * to the passed list are not shown until setData or addData runs again.
     */
    private val data = ArrayList<ActionBean.Gambit>()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val gambit = data[position]
        val viewHolder = holder as GambitViewHolder
        Glide.with(context).load(gambit.topic_bg).into(viewHolder.image)

        // The listener is set again on every bind, so a recycled row reports the gambit now bound
        // to it.
        viewHolder.itemView.setOnClickListener {
            itemClick.invoke(gambit)
        }

        viewHolder.title.setText(gambit.topic_name)
        val span = SpannableString("已有"+gambit.topic_join_count+"人参与")
        // The span starts at index 2, just after the two-character prefix, and ends at the digit
        // count plus 3, which covers the number and the 人 after it; for 15 the text is 已有15人参与 and
        // indices 2 to 5 are colored.
        span.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.bg_main_v2)), 2, gambit.topic_join_count.toString().length + 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        viewHolder.person.setText(span)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_gambit_list, parent, false)

        return GambitViewHolder(view, itemClick)
    }

    override fun getItemCount(): Int = data.size

    fun setData(list: ArrayList<ActionBean.Gambit>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: ArrayList<ActionBean.Gambit>) {
        data.addAll(list)
        notifyDataSetChanged()
    }
}
