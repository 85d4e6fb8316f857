/*
 * Lists hot topics as text rows and hands the tapped row's topic to the required onTopicClick
 * callback. setItems replaces the adapter's own list and redraws all rows, after which
 * RecyclerView inflates rows through inflateTopicViewHolder and fills them through bindItem. The
 * holder is an inner class, so each holder keeps a reference to its adapter.
 */
package com.alrevo.run.find.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.find.model.bean.DiscoveryFindHeader

class HotTopicAdapter(private val mContext: Context, private val onTopicClick: (DiscoveryFindHeader.HotTopic) -> Unit) : RecyclerView.Adapter<HotTopicAdapter.TopicViewHolder>() {

    private var items: ArrayList<DiscoveryFindHeader.HotTopic> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicViewHolder {
        return inflateTopicViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: TopicViewHolder, position: Int) {
        bindItem(holder, position)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Clears then copies, so passing an empty list empties the strip; the caller's list object is
     * not kept.
     */
    fun setItems(dataList: ArrayList<DiscoveryFindHeader.HotTopic>) {
        items.clear()
        items.addAll(dataList)
        notifyDataSetChanged()
    }

    private fun inflateTopicViewHolder(parent: ViewGroup, viewType: Int): TopicViewHolder {
        val inflater = LayoutInflater.from(mContext)
        val view = inflater.inflate(R.layout.item_discovery_find_topic, parent, false)
        return TopicViewHolder(view)
    }

    private fun bindItem(holder: TopicViewHolder, position: Int) {
        val hotTopic = items[position]
        holder.topicName.text = hotTopic.topic_name
        // The listener is replaced on every bind and captures that bind's topic; unlike the other
        // adapters here, no tag is stored on the view.
        holder.container.setOnClickListener { onTopicClick.invoke(hotTopic) }
    }

    inner class TopicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The cast fails when the holder is created if the inflated layout has no view with this
         * id.
         */
        val container: LinearLayout = itemView.findViewById(R.id.item_discovery_find_topic_container) as LinearLayout
        val topicName: TextView = itemView.findViewById(R.id.item_discovery_find_topic_text) as TextView
    }
}
