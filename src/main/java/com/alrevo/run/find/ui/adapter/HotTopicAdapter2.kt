/*
 * Feeds a FocusLayoutManager carousel of hot topics that looks endless. The adapter reports
 * Int.MAX_VALUE items and maps each adapter position back onto dataList by modulo, and replaceData
 * swaps in new topics and refreshes every item. A tap opens the focused topic through
 * onTopicClick, or moves focus to the tapped item if it is not focused.
 */
package com.alrevo.run.find.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.util.UiUtils
import com.alrevo.run.find.model.bean.DiscoveryFindHeader
import com.alrevo.run.widget.FocusLayoutManager

class HotTopicAdapter2(private val context: Context, private val layoutManager: FocusLayoutManager, private val onTopicClick: ((DiscoveryFindHeader.HotTopic) -> Unit)): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class HotTopicViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val container = itemView.findViewById<View>(R.id.item_discovery_find_topic_hot_container) as LinearLayout
        val image = itemView.findViewById<View>(R.id.item_discovery_find_topic_hot_img) as ImageView
    }

    val dataList = ArrayList<DiscoveryFindHeader.HotTopic>()

    override fun getItemCount(): Int {
        // 为了实现无限滚动，直接规定其 Item 数为 Int.MAX_VALUE
        return Int.MAX_VALUE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_discovery_find_topic_hot, parent, false)
        // When the layout manager reports orientation 1 or 2, each new item gets a fixed size of
        // 252 by 120 dp, 15 dp top and bottom margins and no side margins; any other orientation
        // keeps the sizes from the layout file.
        if (layoutManager.getFocusOrientation() == 1 || layoutManager.getFocusOrientation() == 2) {
            val params = view.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = UiUtils.dpToPx(15f)
            params.bottomMargin = UiUtils.dpToPx(15f)
            params.leftMargin = UiUtils.dpToPx(0f)
            params.rightMargin = UiUtils.dpToPx(0f)
            params.width = UiUtils.dpToPx(252f)
            params.height = UiUtils.dpToPx(120f)
            view.layoutParams = params
        }

        return HotTopicViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Position 0 maps to the last topic and position p maps to (p - 1) mod size; with three
        // topics, positions 0, 1, 2, 3, 4 give indices 2, 0, 1, 2, 0.
        val tmpPosition = if (position == 0) dataList.size - 1 else (position - 1) % dataList.size
        val hotTopic = dataList[tmpPosition]

        val holder = holder as HotTopicViewHolder
        Glide.with(context).load(hotTopic.topic_bg).into(holder.image) // 设置图像

        (holder.container.setOnClickListener {
            // The position is compared with the live focus position when the tap happens, so a tap
            // on an unfocused item only moves focus there, and onTopicClick fires only when that
            // item is already focused.
            if (position == (layoutManager.getFocusPosition())) {
                onTopicClick.invoke(hotTopic)
            } else {
                layoutManager.setFocusPosition(position, true)
            }
        })
    }

    fun  replaceData(dataList: ArrayList<DiscoveryFindHeader.HotTopic>) {
        this.dataList.clear()
        this.dataList.addAll(dataList)
        notifyDataSetChanged()
    }

}
