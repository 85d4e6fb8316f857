/*
 * Shows topic cards from a list of ActionBean.Gambit supplied by the caller, each with a
 * Glide-loaded image, a name and a highlighted participant count. onCreateViewHolder inflates the
 * item layout, and onBindViewHolder fills it by position, giving the edge items wider outer
 * margins. The adapter reads the caller's list directly, so whoever changes that list must call a
 * notify method. Tapping a card passes its Gambit to itemClick.
 */
package com.alrevo.run.find.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.find.model.bean.ActionBean
import com.alrevo.run.util.UiUtils

class GambitAdapter(private val context: Context, private val data: ArrayList<ActionBean.Gambit>,
                    val itemClick: (ActionBean.Gambit) -> Unit) : RecyclerView.Adapter<GambitAdapter.GambitHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): GambitHolder {
        val v: View = LayoutInflater.from(context).inflate(R.layout.item_discovery_action_gambit, parent, false)
        return GambitHolder(v, itemClick)
    }

    inner class GambitHolder(v: View, private val itemClick: (ActionBean.Gambit) -> Unit) : RecyclerView.ViewHolder(v) {
        val image: ImageView = v.findViewById(R.id.item_img)
        val title: TextView = v.findViewById(R.id.title)
        val person: TextView = v.findViewById(R.id.person)
    }


    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: GambitHolder, position: Int) {
        // Margins are set in every branch because holders are recycled, and a holder last bound at
        // an edge would otherwise keep its edge margins. The first item gets 15dp on the left, the
        // last gets 15dp on the right, and the others get 10dp on the left only. With a single
        // item the position 0 branch wins, so no right margin is applied.
        if (position == 0) {
            val params = holder.itemView.layoutParams as RecyclerView.LayoutParams
            params.leftMargin = UiUtils.dpToPx(15F)
            params.rightMargin = 0
            holder.itemView.layoutParams = params
        } else if (position == data.size - 1) {
            val params = holder.itemView.layoutParams as RecyclerView.LayoutParams
            params.leftMargin = UiUtils.dpToPx(10F)
            params.rightMargin = UiUtils.dpToPx(15F)
            holder.itemView.layoutParams = params
        } else {
            val params = holder.itemView.layoutParams as RecyclerView.LayoutParams
            params.leftMargin = UiUtils.dpToPx(10F)
            params.rightMargin = 0
            holder.itemView.layoutParams = params
        }
        val entity = data[position]
        Glide.with(context).load(entity.topic_bg).into(holder.image)
        holder.itemView.setOnClickListener { itemClick(entity) }
        holder.title.text = entity.topic_name
        // With a count of 25 the text is 已有25人参与, and the span below runs from index 2 to 3 + 2 =
        // 5, covering 25 and 人.
        val span = SpannableString("已有" + entity.topic_join_count + "人参与")
        // Colour the join count and the character after it
        span.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.bg_main_v2)), 2, 3 + entity.topic_join_count.toString().length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        holder.person.text = span

    }
}
