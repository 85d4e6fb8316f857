/*
 * Shows each card equity as one line of styled text, with its label drawn as a small rounded chip
 * in front of its description. setData replaces the whole list and redraws, then RecyclerView
 * calls onCreateViewHolder and onBindViewHolder, which hand off to createHolder and bindHolder.
 */
package com.alrevo.run.mine.view.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.mine.model.http.CardMessage
import com.alrevo.run.mine.view.widget.RoundedBackgroundSpan

class CardEquityAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var data = ArrayList<CardMessage.CardEquity>()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createHolder is the only place holders are made, and every view
        // type yields a CardEquityViewHolder.
        bindHolder(holder as CardEquityViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    fun createHolder(parent: ViewGroup, viewType: Int): CardEquityViewHolder {
        // Passing the parent with attachToRoot false lets the item's layout params resolve while
        // leaving RecyclerView to attach the view.
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_card_equity, parent, false)
        return CardEquityViewHolder(itemView)
    }

    fun bindHolder(holder: CardEquityViewHolder, position: Int) {
        val equity = data[position]
        val start = 0
        // end counts the trimmed label plus two spaces. For example, label "VIP" gives " VIP
        // desc" with end 5, so both spans cover " VIP ".
        val end = equity.label.trim().length+2

        var text: CharSequence = " " + equity.label.trim() +" "  + "  " + equity.dsc.trim()
        val spannableString = SpannableString(text)

        // Both spans share the same range, so the chip's text is drawn at 90% size inside the
        // background colours, and the description stays plain.
        spannableString.setSpan(RelativeSizeSpan(0.9f), start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(RoundedBackgroundSpan(
                Color.parseColor("#333333"),
                Color.parseColor("#F1D5A7")), start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        holder.contentView.text = spannableString
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * The adapter keeps its own copy, so later changes to the caller's list show only after
     * another setData call.
     */
    fun setData(list: List<CardMessage.CardEquity>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    inner class CardEquityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The cast throws if item_card_msg is missing from item_card_equity or is not a TextView.
         */
        val contentView = itemView.findViewById(R.id.item_card_msg) as TextView
    }
}
