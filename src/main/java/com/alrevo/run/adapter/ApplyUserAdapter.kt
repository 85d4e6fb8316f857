/*
 * Shows a list of ApplyUser records in a RecyclerView, with one row per record holding avatar,
 * name, phone, a sex-and-size line and the apply time. The rows come from an internal list that
 * addItems fills and clearItems empties, and each of those calls redraws the whole list.
 * onCreateViewHolder and onBindViewHolder hand off to createHolder and bindViewHolder. The holder
 * looks up its child views once, when it is built.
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
import com.alrevo.run.model.ApplyUser

class ApplyUserAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list for every row, and getItemCount reads its size, so it should change only
     * through addItems or clearItems, which notify the view.
     */
    private val items = ArrayList<ApplyUser>()
    private var itemClickListener: OnItemClickListener<ApplyUser>? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        bindViewHolder(holder as ApplyUserHolder, i)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    fun bindViewHolder(holder: ApplyUserHolder, position: Int) {
        val item = items[position]
        holder.itemView.setOnClickListener {
            // The position is captured when the row is bound, so the callback receives the index
            // the row had at its last bind.
            itemClickListener?.onItemClick(position, item, holder.itemView)
        }
        // The avatar falls back to system_head both while loading and when loading fails.
        Glide.with(BaseApplication.getCurrentActivity()).load(item.avatar).dontAnimate().placeholder(R.drawable.system_head).error(R.drawable.system_head).into(holder.userIconIv)
        holder.userNameTv.text = item.apply_name
        holder.phoneTv.text = item.apply_phone
        // sex 0 shows 男 and any other value shows 女, then the size is appended after a space, so
        // sex 1 with size L gives "女 L".
        val sex = if(item.sex==0) "男" else "女"
        holder.sizeTv.text = "$sex ${item.size}"
        holder.dateTv.text = item.apply_time.toString()
    }

    /**
     * viewType is ignored because every row uses one layout.
     */
    fun createHolder(parent: ViewGroup, viewType: Int): ApplyUserHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_apply_cloth_user_item, null, false)
        return ApplyUserHolder(view)
    }


    override fun getItemCount(): Int {
        return items.size
    }

    fun addItems(list: List<ApplyUser>) {
        // Appends rather than replaces, so call clearItems first to reload from scratch.
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    class ApplyUserHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var userIconIv: ImageView
        lateinit var userNameTv: TextView
        lateinit var phoneTv: TextView
        lateinit var sizeTv: TextView
        lateinit var dateTv: TextView


        init {
            // Views are found once here, so each bind only sets values.
            bindViews(itemView)
        }

        fun bindViews(view: View) {
            userIconIv = view.findViewById(R.id.civ_header)
            userNameTv = view.findViewById(R.id.tv_name)
            phoneTv = view.findViewById(R.id.tv_phone)
            sizeTv = view.findViewById(R.id.tv_size_sex)
            dateTv = view.findViewById(R.id.tv_apply_date)
        }
    }
}
