/*
 * Lists event entries in a RecyclerView, one item_personal_events row per entry, from a list the
 * adapter owns. Callers fill that list with replaceEvents for a fresh load or with appendEvents
 * for further entries, and both redraw every row. Binding fills each row from its entry and loads
 * the thumbnail with Glide. Row taps go to the itemClick callback, and the constructor's state
 * sets finish label visibility for all rows.
 */
package com.alrevo.run.mine.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.mine.model.http.Events

class EventAdapter(
    private val context: Context,
    private val state: Int,
    private val itemClick: (Events.Event) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Only replaceEvents and appendEvents change this list, and getItemCount reads its size.
     */
    private val events = arrayListOf<Events.Event>()

    inner class EventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnail2 = itemView.findViewById<ImageView>(R.id.item_personal_event_thumbnail)
        val time = itemView.findViewById<TextView>(R.id.item_personal_event_time_text)
        val title = itemView.findViewById<TextView>(R.id.item_personal_event_title_text)
        val statusText = itemView.findViewById<TextView>(R.id.item_personal_event_status_text)
        val finishLabel = itemView.findViewById<TextView>(R.id.event_finish)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createEventHolder(parent, viewType)
    }

    override fun getItemCount(): Int {
        return events.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createEventHolder builds every holder, whatever the viewType.
        bindEventItem(holder as EventViewHolder, position)
    }

    fun createEventHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_personal_events, parent, false)
        return EventViewHolder(view)
    }

    fun bindEventItem(holder: EventViewHolder, position: Int) {
        val event = events[position]
        if (event != null) {
            Glide.with(context).load(event.thumbnail).into(holder.thumbnail2)
            holder.title.text = event.activityName
            // Puts the fixed "已报名：" label before the item name, e.g. name "5km" gives "已报名：5km".
            holder.statusText.text = "已报名：${event.activityItemName}"
            holder.time.text =
                String.format(context.getString(R.string.txt_personal_event_time), event.activityStartTime, event.activityEndTime)
            // The listener is set again on every bind, so a reused row reports the entry now at
            // its position, not the one it showed before.
            holder.itemView.setOnClickListener {
                itemClick.invoke(event)
            }
            // state never changes after construction, so every row gets the same label visibility.
            if (state == 1) {
                holder.finishLabel.visibility = View.VISIBLE
            } else {
                holder.finishLabel.visibility = View.GONE
            }
        }
    }

    fun replaceEvents(data: List<Events.Event>) {
        events.clear()
        events.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Adds entries after those already held; notifyDataSetChanged rebinds every row, not only the
     * new ones.
     */
    fun appendEvents(data: List<Events.Event>) {
        events.addAll(data)
        notifyDataSetChanged()
    }
}
