/*
 * Shows community message rows, each with an avatar, a nickname, a text or like icon, a time and a
 * moment cover image. `bindMessage` loads both images with Glide and wires three click targets to
 * optional listeners. A row click goes to `OnItemClickListener`, a cover click sends the moment id
 * through `ResultDispatcher`, and an avatar click goes to `AvatarClickListener`. Messages are only
 * appended or cleared, each time with a full refresh, and the separator view is hidden on the last
 * row.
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
import com.alrevo.run.callback.ResultCallback
import com.alrevo.run.callback.ResultDispatcher
import com.alrevo.run.model.MessageBodyBean

class CommunityMessageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var messages = arrayListOf<MessageBodyBean>()
    private var itemClickListener: OnItemClickListener<MessageBodyBean>? = null
    private var followListener: ResultDispatcher?=null
    private var avatarClickListener: AvatarClickListener?=null

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return inflateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // The cast holds because `onCreateViewHolder` only returns `MessageViewHolder`.
        bindMessage(holder as CommunityMessageAdapter.MessageViewHolder, position)
    }

    fun bindMessage(holder: MessageViewHolder?, position: Int) {
        var message = messages.get(position)

        // Loads with the application context rather than an activity; the avatar is decoded as a
        // bitmap, shows `icon_ranks_head` while loading and `system_head` if loading fails.
        Glide.with(BaseApplication.getAppContext())
                .load(message.avatar)
                .asBitmap()
                .placeholder(R.drawable.icon_ranks_head)
                .error(R.drawable.system_head)
                .into(holder!!.headIv)
        // The cover uses the same loading drawable for both the placeholder and the error case.
        Glide.with(BaseApplication.getAppContext())
                .load(message.moment_image)
                .placeholder(R.drawable.icon_loading)
                .error(R.drawable.icon_loading)
                .into(holder.coverIv)
        holder.teamNameTv.text = message.nick_name
        // Type 1 shows the content as text, and type 2 shows only the like icon as background with
        // empty text; any other type changes neither property, so the view keeps what an earlier
        // bind set.
        if (message.moment_type == 1) {
            holder.messageTv.background = null
            holder.messageTv.setText(message.content)
        } else if (message.moment_type == 2) {
            holder.messageTv.setBackgroundResource(R.drawable.icon_like)
            holder.messageTv.text=""
        }
        // Only the last row hides its separator; INVISIBLE keeps the row height unchanged. With 3
        // messages, position 2 hides it, and after `addMessages` the full refresh makes that row
        // show it again.
        if (position == (messages.size - 1)) {
            holder.duringView.visibility = View.INVISIBLE
        } else {
            holder.duringView.visibility = View.VISIBLE
        }
        holder.timeTv.text = message.message_time
        holder.itemView.setOnClickListener({
            // The position is the one captured at bind time, and the message is the one bound with
            // it.
            itemClickListener?.onItemClick(position, message, holder.itemView)
        })
        holder.coverIv.setOnClickListener({
            // Passes true and the moment id, with a callback that ignores the result.
            followListener?.dispatchResult(true, message.moment_id, object : ResultCallback {
                override fun onResult(result: Boolean) {
                }
            })
        })
        holder.headIv.setOnClickListener({
            avatarClickListener?.onAvatarClick(message)
        })
    }

    fun inflateViewHolder(parent: ViewGroup?, viewType: Int): MessageViewHolder {
        // A null root means the `layout_*` attributes on the item layout's root view are ignored.
        var view = LayoutInflater.from(parent!!.context).inflate(R.layout.layout_community_messge, null, false)
        return MessageViewHolder(view)
    }

    override fun getItemCount(): Int {
        return messages.size
    }

    fun addMessages(list: List<MessageBodyBean>) {
        messages.addAll(list)
        notifyDataSetChanged()
    }

    fun clearMessages() {
        messages.clear()
        notifyDataSetChanged()
    }

    fun setItemClickListener(onItemClickListener: OnItemClickListener<MessageBodyBean>) {
        itemClickListener = onItemClickListener
    }

    fun setFollowListener(followListener: ResultDispatcher){
        this.followListener=followListener
    }

    fun setAvatarClickListener(onAvatarClickListener: AvatarClickListener){
        avatarClickListener=onAvatarClickListener
    }

    class MessageViewHolder : RecyclerView.ViewHolder {

        lateinit var headIv: ImageView
        lateinit var teamNameTv: TextView
        lateinit var messageTv: TextView
        lateinit var timeTv: TextView
        lateinit var coverIv: ImageView
        lateinit var duringView: View

        /**
         * All six views are resolved once in the constructor, so the lateinit fields are set
         * before any bind.
         */
        constructor(itemView: View?) : super(itemView) {
            bindViews(itemView)
        }

        fun bindViews(view: View?) {
            headIv = view!!.findViewById(R.id.iv_person_icon) as ImageView
            teamNameTv = view.findViewById(R.id.tv_person_name) as TextView
            messageTv = view.findViewById(R.id.tv_community_chat_message) as TextView
            timeTv = view.findViewById(R.id.tv_community_chat_time) as TextView
            coverIv = view.findViewById(R.id.iv_cover) as ImageView
            duringView = view.findViewById<View>(R.id.v_during)
        }

    }
    interface AvatarClickListener{
        fun onAvatarClick(message: MessageBodyBean)
    }
}
