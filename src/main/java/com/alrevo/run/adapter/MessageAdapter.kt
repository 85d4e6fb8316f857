/*
 * Shows Message rows in a RecyclerView with an optional footer row for paging. The adapter holds
 * the array, the hasMore flag and a finished flag. getItemCount and getItemViewType use finished
 * to decide whether a progress row follows the messages, and bindHolder uses hasMore to call
 * loadMoreAction when the last row is bound. updateItems swaps in a new array, switches the footer
 * on and redraws the whole list. The inner MessageViewHolder fills either a message row or the
 * footer, reading the adapter's hasMore for the footer.
 */
package com.alrevo.run.adapter

import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.model.Message
import com.alrevo.run.widget.CircleImageView

class MessageAdapter(private var items: Array<Message>, private val itemClick: (Message) -> Unit, more: Boolean, private val loadMoreAction: () -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type constants; createHolder, getItemViewType and MessageViewHolder all compare against
     * these same two values.
     */
    companion object ViewType {
        val progressType = 1
        val itemType = 0
    }

    /**
     * Starts from the constructor flag; outside the class only updateItems can change it.
     */
    var hasMore = more
        private set

    /**
     * While true there is no footer row; updateItems sets it to false, which adds one row after
     * the messages.
     */
    private var finished = true

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // Every holder is built by createHolder, so this cast to MessageViewHolder holds.
        bindHolder(holder as MessageViewHolder?, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    /**
     * Replaces the whole array rather than appending, so callers pass the full list;
     * notifyDataSetChanged rebinds rows, which calls loadMoreAction again when the last row is
     * bound and hasMore is true.
     */
    fun updateItems(item: Array<Message>, hasMore: Boolean) {
        items = item
        this.hasMore = hasMore
        finished = false
        notifyDataSetChanged()
    }

    fun bindHolder(holder: MessageViewHolder?, position: Int) {
        // The last row asks for more; without the footer it is a message and is bound too.
        // loadMoreAction runs each time this row is bound, so repeated binding calls it repeatedly.
        if (hasMore && position == itemCount - 1) {
            loadMoreAction()
            // When finished is true the last row is a message and items[position] is in range;
            // otherwise it is the footer and is not bound here.
            if (finished) holder?.bindMessage(items[position])
        } else {
            // Past the end only happens on the footer row when hasMore is false, and the empty
            // Message lets bindMessage take its progress branch. Example: 10 items with finished
            // false gives 11 rows, and position 10 gets Message().
            holder?.bindMessage(if (position < items.size) items[position] else Message())
        }
    }

    fun createHolder(parent: ViewGroup?, viewType: Int): MessageViewHolder {
        when (viewType) {
            itemType -> {
                val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_request, parent, false)
                return MessageViewHolder(view, viewType, itemClick)
            }
            progressType -> {
                val view = LayoutInflater.from(parent?.context).inflate(R.layout.view_more_progress, parent, false)
                return MessageViewHolder(view, viewType, itemClick)
            }
            else -> throw NullPointerException()
        }
    }

    override fun getItemCount(): Int {
        // One extra row for the footer once updateItems has run.
        return if (finished) items.size else items.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // Only the last position, and only while the footer exists, gets the progress layout; with
        // finished true every row is a message.
        if (position == itemCount - 1 && !finished) {
            return progressType
        } else {
            return itemType
        }
    }

    /**
     * Declared inner so it can read the adapter's hasMore; viewType decides which layout's views
     * it looks up.
     */
    inner class MessageViewHolder(itemView: View, private val viewType: Int, val itemClick: (Message) -> Unit) : RecyclerView.ViewHolder(itemView) {
        fun bindMessage(msg: Message) {
            if (viewType == itemType) {
                itemView.findViewById<TextView>(R.id.txt_request_name).text = msg.name
                itemView.findViewById<TextView>(R.id.txt_request_status).text = msg.message
                Glide.with(itemView.context).load(msg.avatar).into(itemView.findViewById(R.id.img_request_logo) as CircleImageView)

                // Holders are recycled, so each status branch sets the button properties it needs;
                // a status matching none of these leaves the button as an earlier binding left it.
                when (msg.status) {
                    "accept" -> {
                        // INVISIBLE keeps the button's space, so the row layout does not shift
                        // between states.
                        itemView.findViewById<TextView>(R.id.btn_request).visibility = View.INVISIBLE
                    }
                    "reject" -> {
                        itemView.findViewById<TextView>(R.id.btn_request).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.btn_request).text = itemView.context.getString(R.string.txt_reject)
                        itemView.findViewById<TextView>(R.id.btn_request).setTextColor(ResourcesCompat.getColor(itemView.context.resources, R.color.gray_text_color, itemView.context.theme))
                        itemView.findViewById<TextView>(R.id.btn_request).setBackgroundResource(0)
                        // The empty listener replaces any listener left on this recycled view by
                        // an earlier invite binding.
                        itemView.findViewById<TextView>(R.id.btn_request).setOnClickListener { }
                    }
                    "invite" -> {
                        itemView.findViewById<TextView>(R.id.btn_request).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.btn_request).text = itemView.context.getString(R.string.txt_accept)
                        itemView.findViewById<TextView>(R.id.btn_request).setTextColor(ResourcesCompat.getColor(itemView.context.resources, R.color.white_text_color, itemView.context.theme))
                        itemView.findViewById<TextView>(R.id.btn_request).setBackgroundResource(R.drawable.btn_bright_orange)
                        // Only the invite state passes the message to itemClick.
                        itemView.findViewById<TextView>(R.id.btn_request).setOnClickListener { itemClick(msg) }
                    }
                    "agree" -> {
                        itemView.findViewById<TextView>(R.id.btn_request).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.btn_request).text = itemView.context.getString(R.string.txt_agree)
                        itemView.findViewById<TextView>(R.id.btn_request).setTextColor(ResourcesCompat.getColor(itemView.context.resources, R.color.gray_text_color, itemView.context.theme))
                        itemView.findViewById<TextView>(R.id.btn_request).setBackgroundResource(0)
                        itemView.findViewById<TextView>(R.id.btn_request).setOnClickListener { }
                    }
                    "verify" -> {
                        itemView.findViewById<TextView>(R.id.btn_request).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.btn_request).text = itemView.context.getString(R.string.txt_verify)
                        itemView.findViewById<TextView>(R.id.btn_request).setTextColor(ResourcesCompat.getColor(itemView.context.resources, R.color.gray_text_color, itemView.context.theme))
                        itemView.findViewById<TextView>(R.id.btn_request).setBackgroundResource(0)
                        itemView.findViewById<TextView>(R.id.btn_request).setOnClickListener { }
                    }
                }

            } else if (viewType == progressType) {
                // Spinner visibility and label follow hasMore at the moment the footer is bound.
                if (hasMore) {
                    itemView.findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_value).text = "正在加载..."
                } else {
                    itemView.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tv_value).text = "没有更多"
                }

            }
        }
    }
}
