/*
 * Shows a list of equipment entries, each with a cover image, name, description, collected count
 * and a progress bar of collected against total. Callers fill the backing list with addItems or
 * empty it with clearItems, and both redraw the whole list. RecyclerView gets a row from
 * onCreateViewHolder, which inflates the layout and looks up its views once. It then calls
 * onBindViewHolder, which fills that row from the item at its position and forwards taps to the
 * listener set by setItemClickListener.
 */
package com.alrevo.run.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.base.app.BaseApplication
import com.alrevo.run.model.EquipFromVO

class EquipmentAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = ArrayList<EquipFromVO>()

    private var itemClickListener: OnItemClickListener<EquipFromVO>? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns EquipmentViewHolder;
        // viewType is ignored, so every row uses one layout.
        bindItem(holder as EquipmentViewHolder?, position)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(viewGroup, viewType)
    }

    fun bindItem(holder: EquipmentViewHolder?, position: Int) {
        val item = items[position]
        // 设置进度
        holder!!.progressBar.max = 100
        // A zero total is handled apart so no division by zero is made; otherwise 3 collected of
        // 12 gives 3 * 1.0 / 12 * 100 = 25.
        if (item.couts == 0) {
            holder.progressBar.progress = 0
        } else {
            holder.progressBar.progress = (item.get_equip_count * 1.0F / item.couts * 100).toInt()
        }
        // 设置已收集了多少件
        holder.equipCount.text = "已收集了${item.get_equip_count}件"
        // 设置装备名字
        holder.equipName.text = item.name
        // 设置装备描述
        holder.equipDesc.text = item.dsc
        // 设置装备图片
        Glide.with(BaseApplication.getAppContext()).load(item.image).error(R.drawable.ic_weima).into(holder.icon)
        // 设置点击监听
        holder.itemView.setOnClickListener {
            // The listener is read at tap time, so one set after binding still gets taps; with
            // none set the tap does nothing.
            itemClickListener?.onItemClick(position, item, holder.itemView)
        }
    }

    fun createItemViewHolder(viewGroup: ViewGroup?, position: Int): EquipmentViewHolder {
        val inflater = LayoutInflater.from(viewGroup!!.context)
        val rootView = inflater.inflate(R.layout.layout_equipment_index_item, viewGroup, false)
        return EquipmentViewHolder(rootView)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun addItems(list: List<EquipFromVO>) {
        // Appends to what is already shown rather than replacing it, so a refresh needs clearItems
        // first.
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    fun setItemClickListener(onItemClickListener: OnItemClickListener<EquipFromVO>) {
        this.itemClickListener = onItemClickListener
    }

    class EquipmentViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {

        lateinit var icon: ImageView
        lateinit var equipName: TextView
        lateinit var equipDesc: TextView
        lateinit var equipCount: TextView
        lateinit var progressBar: ProgressBar

        init {
            bindViews(itemView)
        }

        fun bindViews(view: View?) {
            // A missing id or a view of another type makes this cast throw as soon as the holder
            // is created.
            icon = view!!.findViewById<View>(R.id.iv_equipment_cover) as ImageView
            equipName = view.findViewById<View>(R.id.tv_equipment_name) as TextView
            equipDesc = view.findViewById<View>(R.id.tv_equipment_desc) as TextView
            equipCount = view.findViewById<View>(R.id.tv_equipment_count) as TextView
            progressBar = view.findViewById<View>(R.id.sb_equipment_ratio) as ProgressBar
        }
    }
}
