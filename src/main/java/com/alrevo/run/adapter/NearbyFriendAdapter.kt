/*
 * Shows nearby users as cards with avatar, sex icon and nickname. addItems appends to the backing
 * list and clearItems empties it, and each call redraws all rows. onCreateViewHolder builds a
 * FriendViewHolder, whose views are looked up once at construction. onBindViewHolder hands each
 * position to bindItem, which also sets padding by position so the cards get outer spacing at the
 * ends. Row clicks go to the listener registered through setOnItemClickListener, if one is set.
 */
package com.alrevo.run.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.base.app.BaseApplication
import com.alrevo.run.model.NearByUserBean
import com.alrevo.run.util.UiUtils

class NearbyFriendAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = ArrayList<NearByUserBean>()

    private var clickListener: OnItemClickListener<NearByUserBean>? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // The cast holds because createItemHolder only ever returns a FriendViewHolder.
        bindItem(holder as FriendViewHolder?, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder = createItemHolder(parent, viewType)

    open fun bindItem(holder: FriendViewHolder?, position: Int) {
        var item = items.get(position)
        // The avatar is decoded as a bitmap, and the default head image shows both while it loads
        // and when loading fails.
        Glide.with(BaseApplication.getCurrentActivity())
                .load(item.avatar)
                .asBitmap()
                .placeholder(R.drawable.user_head)
                .error(R.drawable.user_head)
                .into(holder?.avatarIv)
        // Only sex 0 gets the male icon; any other value shows the female icon.
        if (item.sex == 0) {//男
            holder?.sexIv?.setImageResource(R.drawable.icon_sex_man)
        } else {
            holder?.sexIv?.setImageResource(R.drawable.icon_sex_girl)
        }

        // Every card gets 15dp on the left, and only the last card also gets 15dp on the right.
        // With 3 items, positions 0 and 1 get left padding only and position 2 gets both. With a
        // single item, position 0 fails the first test, because 0 + 1 equals itemCount, so it
        // takes the second branch and gets both sides.
        if (position == 0 && position + 1 != itemCount) {//第一个左边距15
            holder?.containerLayout?.setPadding(UiUtils.dpToPx(15f), 0, 0, 0)
        } else if (position + 1 == itemCount) {//最后一个右边边距15
            holder?.containerLayout?.setPadding(UiUtils.dpToPx(15f), 0, UiUtils.dpToPx(15f), 0)
        } else {
            holder?.containerLayout?.setPadding(UiUtils.dpToPx(15f), 0, 0, 0)
        }

        holder?.recommendTv?.setText("${item.nick_name}")

        // The click reports the position and item captured at bind time, along with the row view.
        holder?.itemView?.setOnClickListener {
            clickListener?.onItemClick(position, item, holder.itemView)
        }
    }

    fun createItemHolder(parent: ViewGroup?, viewType: Int): FriendViewHolder{
        val itemView = LayoutInflater.from(parent!!.context).inflate(R.layout.item_discovery_find_run_friend, null, false)
        return FriendViewHolder(itemView)
    }


    override fun getItemCount() = items.size


    fun addItems(list: List<NearByUserBean>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener<NearByUserBean>) {
        this.clickListener = onItemClickListener
    }

    class FriendViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are found once when the holder is built, and each cast throws if the inflated
         * layout lacks that id.
         */
        val containerLayout: LinearLayout = itemView?.findViewById(R.id.item_discovery_find_run_friend_container) as LinearLayout
        val sexIv: ImageView = itemView?.findViewById(R.id.item_discovery_find_run_friend_sex) as ImageView
        val avatarIv: ImageView = itemView?.findViewById(R.id.item_discovery_find_run_friend_avatar) as ImageView
        val recommendTv: TextView = itemView?.findViewById(R.id.item_discovery_find_run_friend_recommend) as TextView
    }
}
