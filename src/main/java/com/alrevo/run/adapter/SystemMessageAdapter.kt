/*
 * Shows system messages in a RecyclerView. Each row shows the sender's avatar, nickname, title,
 * content and a cover image from a MessageBodyBean. addMessages appends to messageList and clear
 * empties it, and both refresh every row. onCreateViewHolder inflates a MessageViewHolder that
 * caches its views, and onBindViewHolder fills that holder from the bean at its position. Taps go
 * to the listener from setOnItemClickListener, which has to be set before a row is tapped because
 * the field is lateinit.
 */
package com.alrevo.run.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.base.app.BaseApplication
import com.alrevo.run.model.MessageBodyBean

class SystemMessageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private lateinit var onItemClickListener: OnItemClickListener<MessageBodyBean>
    private val messageList = ArrayList<MessageBodyBean>()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as MessageViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return inflateViewHolder(parent, viewType)
    }

    fun bindItem(holder: MessageViewHolder, position: Int) {
        val messageBean = messageList[position]
        // The avatar shows the team icon drawable while loading but the system head drawable if
        // the load fails, so a message without a loadable avatar ends up with the system head.
        val bitmapRequestBuilder = Glide.with(BaseApplication.appContext)
                .load(messageBean.avatar).dontAnimate().placeholder(R.drawable.icon_ranks_head).error(R.drawable.system_head)

        bitmapRequestBuilder.into(holder.headIv)

        // The cover uses the loading drawable both while loading and on failure, so a failed cover
        // stays on that drawable.
        Glide.with(BaseApplication.appContext).load(messageBean.image)
                .placeholder(R.drawable.icon_loading)
                .error(R.drawable.icon_loading)
                .into(holder.coverIv)
        holder.nickNameTv.text = messageBean.nick_name
        holder.titleTv.text = messageBean.title
        holder.contentTv.text = messageBean.content
        // position and messageBean are captured when the row is bound and passed to the listener
        // on a tap, along with the row view.
        holder.itemView.setOnClickListener {
            onItemClickListener?.apply {
                onItemClickListener.onItemClick(position, messageBean, holder.itemView)
            }
        }
    }


    /**
     * Caches the five views that bindItem fills, so they are looked up once per holder.
     */
    class MessageViewHolder : RecyclerView.ViewHolder {
        lateinit var headIv: ImageView
        lateinit var nickNameTv: TextView
        lateinit var titleTv: TextView
        lateinit var contentTv: TextView
        lateinit var coverIv: ImageView

        constructor(view: View) : super(view) {
            bindViews(view)
        }

        fun bindViews(view: View) {
            headIv = view.findViewById(R.id.iv_head_icon) as ImageView
            nickNameTv = view.findViewById(R.id.tv_name) as TextView
            titleTv = view.findViewById(R.id.tv_message_title) as TextView
            contentTv = view.findViewById(R.id.tv_message_desc) as TextView
            coverIv = view.findViewById(R.id.iv_message_cover) as ImageView

        }
    }

    fun inflateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        // Inflated with a null root and not attached; RecyclerView attaches the row view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_system_message_item, null, false)
        return MessageViewHolder(view)
    }

    override fun getItemCount(): Int {
        return messageList.size
    }

    fun setOnItemClickListener(listener: OnItemClickListener<MessageBodyBean>) {
        this.onItemClickListener = listener
    }

    /**
     * Appends to the messages already shown; calling clear first gives a fresh list.
     */
    fun addMessages(list: List<MessageBodyBean>) {
        messageList.addAll(list)
        notifyDataSetChanged()
    }

    fun clear() {
        messageList.clear()
        notifyDataSetChanged()
    }
}
