package com.alrevo.run.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.message.model.MessageCenterEntity

/**
 * The message center's rows of the chat list: a category or a chat, its sender, text and time, and a
 * red dot while it has unread messages. A tap hands the row to the option listener.
 */
class MessageAdapter4 : RecyclerView.Adapter<MessageAdapter4.Holder>() {

    interface OnOptionClickListener {
        fun onClick(position: Int, item: MessageCenterEntity.MessageBean)
    }

    private val items = arrayListOf<MessageCenterEntity.MessageBean>()
    private var listener: OnOptionClickListener? = null

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_message_center, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        val view = holder.itemView
        if (item.avatar.isNotEmpty()) Glide.with(view.context).load(item.avatar).into(view.findViewById<ImageView>(R.id.iv_message_icon))
        view.findViewById<TextView>(R.id.tv_message_name).text = if (item.title.isNotEmpty()) item.title else item.nick_name
        view.findViewById<TextView>(R.id.tv_message_content).text = item.content
        view.findViewById<TextView>(R.id.tv_message_time).text = item.message_time
        view.findViewById<View>(R.id.v_message_red).visibility = if (item.is_red) View.VISIBLE else View.GONE
        view.setOnClickListener { listener?.onClick(position, item) }
    }

    override fun getItemCount() = items.size

    fun setOnOptionClickListener(listener: OnOptionClickListener) {
        this.listener = listener
    }

    fun clearMessages() {
        items.clear()
        notifyDataSetChanged()
    }

    fun addMessages(list: List<MessageCenterEntity.MessageBean>, page: Int) {
        items.addAll(list)
        notifyDataSetChanged()
    }
}
