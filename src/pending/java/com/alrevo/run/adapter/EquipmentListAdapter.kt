package com.alrevo.run.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.base.app.BaseApplication
import com.alrevo.run.model.EquipmentItemList

/**
 * Equipment icons. The row at selectedPosition is fully opaque and every other row is drawn at 40%
 * alpha.
 */
class EquipmentListAdapter : RecyclerView.Adapter<EquipmentListAdapter.EquipmentViewHolder>() {
    private val items = ArrayList<EquipmentItemList>()
    private var listener: OnItemClickListener<EquipmentItemList>? = null

    /**
     * Starts at 0, so the first item appears selected once data is loaded.
     */
    private var selectedPosition = 0


    override fun onBindViewHolder(holder: EquipmentViewHolder?, position: Int) {
        val item = items[position]
        holder!!.itemView.setOnClickListener({
            if (listener != null) {
                listener!!.onItemClick(position, item, holder.itemView)
            }
        })
        // Any value other than true loads the grey thumbnail. There is no placeholder, and a
        // failed load shows the system head.
        if (item.bright == true) {
            Glide.with(BaseApplication.getCurrentActivity()).load(item.thumbnail_bright)
                    .error(R.drawable.system_head).into(holder.equipIcon)
        } else {
            Glide.with(BaseApplication.getCurrentActivity()).load(item.thumbnail_grey)
                    .error(R.drawable.system_head).into(holder.equipIcon)
        }

        if (position == selectedPosition) {
            holder.equipIcon.alpha = 1f;
        } else {
            holder.equipIcon.alpha = 0.4f;
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): EquipmentViewHolder {
        val itemView = LayoutInflater.from(parent!!.context).inflate(R.layout.layout_equipment_item_list, parent, false)
        return EquipmentViewHolder(itemView)
    }

    class EquipmentViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        lateinit var equipIcon: ImageView

        init {
            bindViews(itemView)
        }

        fun bindViews(itemView: View?) {
            equipIcon = itemView!!.findViewById(R.id.iv_equipment_cover) as ImageView

        }

    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun addItems(list: List<EquipmentItemList>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 until the item count.
     */
    fun getItem(possstion: Int): EquipmentItemList {
        return items[possstion]
    }

    //清除list数据
    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }
    fun setListener(listener: OnItemClickListener<EquipmentItemList>) {
        this.listener = listener
    }

    /**
     * Redraws every row so that both the old and the new selection update their alpha.
     */
    fun setSelectedPosition(position: Int){
        selectedPosition = position
        notifyDataSetChanged()
    }
}
