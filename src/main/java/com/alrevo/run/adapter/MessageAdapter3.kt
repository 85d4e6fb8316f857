/*
 * Lists MessageBodyBean entries in a RecyclerView, each row showing an avatar, a name, a message
 * time and a follow toggle icon. Data comes in through addMessages and clearMessages, which
 * refresh every row, and binding runs through bindMessageItem. Tapping the follow icon passes the
 * request to the ResultDispatcher given by setOnFollowListener. The row's flag and icon change
 * only after that dispatcher reports success through the callback.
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

class MessageAdapter3 : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = arrayListOf<MessageBodyBean>()
    private var itemClickListener: OnItemClickListener<MessageBodyBean>? = null
    /**
     * Must be set through setOnFollowListener before any follow icon is tapped; being lateinit,
     * reading it unset throws.
     */
    private lateinit var onFollowListener:ResultDispatcher

    class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var headIv: ImageView
        lateinit var nameTv: TextView
        lateinit var timeTv: TextView
        lateinit var followFlagIv: ImageView
        lateinit var viewDuring: View
        init {
            bindViews(itemView)
        }
        fun bindViews(view: View?) {
            headIv = view!!.findViewById<View>(R.id.iv_person_icon) as ImageView
            nameTv = view.findViewById<View>(R.id.tv_person_name) as TextView
            timeTv = view.findViewById<View>(R.id.tv_follow_time) as TextView
            followFlagIv = view.findViewById<View>(R.id.cb_follow_flag) as ImageView
            viewDuring = view.findViewById<View>(R.id.v_during)
        }
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        bindMessageItem(holder as MessageViewHolder,position)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return createMessageViewHolder(parent,viewType)
    }

    fun bindMessageItem(holder:MessageViewHolder, position: Int) {
        val message = items[position]

        // dontAnimate stops Glide from cross-fading into the avatar, and system_head covers
        // loading and errors.
        Glide.with(BaseApplication.currentActivity)
                .load(message.avatar).dontAnimate()
                .placeholder(R.drawable.system_head)
                .error(R.drawable.system_head).into(holder.headIv)
        holder.nameTv.text = message.nick_name
        holder.timeTv.text = message.message_time

        // The icon mirrors the current is_attent flag and is set on every bind because holders are
        // reused.
        if(message.is_attent)
            holder.followFlagIv.setImageResource(R.drawable.button_follow_success)
        else
            holder.followFlagIv.setImageResource(R.drawable.button_follow)
        holder.followFlagIv.setOnClickListener {
            // Asks for the opposite of the current state for this user: with is_attent false it
            // requests true.
            onFollowListener.dispatchResult(!message.is_attent,message.user_id, object : ResultCallback {
                override fun onResult(success: Boolean) {
                    if (success) {
                        // On success the bean's flag is flipped and the row rebinds, so both the
                        // icon and the next request reflect the new state; on failure nothing
                        // changes.
                        message.is_attent = !message.is_attent
                        notifyItemChanged(position)
                    }
                }
            })
        }

        // The last row's divider is hidden but still keeps its space.
        if (position == items.size - 1) holder.viewDuring.visibility = View.INVISIBLE
        else holder.viewDuring.visibility = View.VISIBLE

        // Reports the position given to this bind, along with the bean and the row view.
        holder.itemView.setOnClickListener {
            itemClickListener?.onItemClick(position, message, holder.itemView)
        }
    }

    fun createMessageViewHolder(parent: ViewGroup?, viewType: Int): MessageViewHolder {
        return MessageViewHolder(LayoutInflater.from(parent!!.context).inflate(R.layout.layout_follow_message_item, null, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun addMessages(list:List<MessageBodyBean>) {
        items.addAll(list)
        notifyDataSetChanged()
    }
    fun clearMessages(){
        items.clear()
        notifyDataSetChanged()
    }

    fun setOnFollowListener(onFollowListener: ResultDispatcher){
        this.onFollowListener = onFollowListener
    }

    fun setItemClickListener(onItemClickListener: OnItemClickListener<MessageBodyBean>) {
        this.itemClickListener = onItemClickListener
    }
}
