/*
 * Shows FansBean entries in a RecyclerView, each row with a round avatar, a bold name carrying a
 * sex icon and a team name. addItems and clearItems change the backing list and refresh every row.
 * RecyclerView then builds and fills rows through createFanViewHolder and bindFanItem, and row
 * taps go to the optional listener from setItemClickListener.
 */
package com.alrevo.run.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.alrevo.run.R
import com.alrevo.run.base.app.BaseApplication
import com.alrevo.run.model.FansBean
import com.alrevo.run.util.CircleCropTransformation

class FansAdapter2 : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = arrayListOf<FansBean>()
    private var itemClickListener: OnItemClickListener<FansBean>?=null

    /**
     * Finds the row's child views once per holder, so binding only has to set their content.
     */
    class FanViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var headIv: ImageView
        lateinit var teamNameTv: TextView
        lateinit var teamDescTv: TextView
        lateinit var viewDuring:View
        init {
            bindViews(itemView)
        }
        fun bindViews(view: View?) {
            headIv = view!!.findViewById<View>(R.id.iv_person_icon) as ImageView
            teamNameTv = view.findViewById<View>(R.id.tv_person_name) as TextView
            teamDescTv = view.findViewById<View>(R.id.tv_person_desc) as TextView
            viewDuring = view.findViewById<View>(R.id.v_during)
        }
    }


    /**
     * The cast holds because onCreateViewHolder makes a FanViewHolder for every viewType.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        bindFanItem(holder as FanViewHolder,position)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return createFanViewHolder(parent,viewType)
    }

    fun bindFanItem(holder:FanViewHolder, position: Int) {
        // Hides the divider under the last row but keeps its space; with three items only position
        // 2 gets INVISIBLE. Both branches are set because holders are reused.
        if(position==items.size-1)holder.viewDuring.visibility = View.INVISIBLE
        else holder.viewDuring.visibility = View.VISIBLE
        val fan = items[position]
        // The avatar is cropped to a circle, with system_head shown while loading and on failure.
        Glide.with(BaseApplication.currentActivity)
                .load(fan.avatar)
                .transform(*arrayOf<BitmapTransformation>(CircleCropTransformation(BaseApplication.currentActivity!!))).placeholder(R.drawable.system_head)
                .error(R.drawable.system_head).into(holder.headIv)

        // 性别
        if(fan.sex==0){
            // sex 0 selects the man icon; any other value selects the girl icon.
            val drawable = BaseApplication.currentActivity!!.resources.getDrawable(R.drawable.icon_sex_man)
            // setCompoundDrawables draws with the drawable's existing bounds, so they are set to
            // its minimum size first.
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            holder.teamNameTv.setCompoundDrawables(null,null,drawable,null)
        }else{
            val drawable = BaseApplication.currentActivity!!.resources.getDrawable(R.drawable.icon_sex_girl)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            holder.teamNameTv.setCompoundDrawables(null,null,drawable,null)
        }
        val paint = holder.teamNameTv.paint
        paint.isFakeBoldText = true
        holder.teamNameTv.text = fan.nick_name
        holder.teamDescTv.text = fan.team_name

        // The listener is read at tap time, so one set after binding still gets taps, along with
        // the position given to this bind.
        holder.itemView.setOnClickListener{
            itemClickListener?.onItemClick(position,fan,holder.itemView)
        }
    }

    fun createFanViewHolder(parent: ViewGroup?, viewType: Int): FanViewHolder {
        return FanViewHolder(LayoutInflater.from(parent!!.context).inflate(R.layout.layout_follow_person_item,null,false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun addItems(list:List<FansBean>){
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun clearItems(){
        items.clear()
        notifyDataSetChanged()
    }

    fun setItemClickListener(onItemClickListener: OnItemClickListener<FansBean>){
        this.itemClickListener = onItemClickListener
    }
}
