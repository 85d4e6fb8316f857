/*
 * No method changes the list, and rows are filled from it on each bind.
 */
package com.alrevo.run.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.model.ChatEvent

/**
 * The team's relay events: title, end date, text and joined count a row; a tap passes the event
 * to itemClick.
 */
class ChatEventAdapter(private val items: List<ChatEvent>, private val itemClick: (ChatEvent) -> Unit) : RecyclerView.Adapter<ChatEventAdapter.EventHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            EventHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_chat_event, parent, false))

    override fun onBindViewHolder(holder: EventHolder, position: Int) {
        val event = items[position]
        // Views are looked up on each bind, because the holder keeps no references to them.
        holder.itemView.findViewById<TextView>(R.id.txt_event_title).text = event.title
        holder.itemView.findViewById<TextView>(R.id.txt_event_day).text = event.end_date
        holder.itemView.findViewById<TextView>(R.id.txt_event_desc).text = event.description
        // E.g. member_count 3 and team_member_num 5 give "3/5".
        holder.itemView.findViewById<TextView>(R.id.txt_event_join).text = "${event.member_count}/${event.team_member_num}"
        // The listener is set on every bind, so a recycled row reports the event it shows now.
        holder.itemView.setOnClickListener { itemClick(event) }
    }

    override fun getItemCount() = items.size

    class EventHolder(view: View) : RecyclerView.ViewHolder(view)
}
