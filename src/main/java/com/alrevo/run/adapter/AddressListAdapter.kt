/*
 * Shows a list of AddressBean entries as rows and passes row taps, edit taps and set-default taps
 * to listeners held by the adapter. Data only enters through addAddresses, which appends and
 * records the first default entry's index in selectedIndex, and leaves through clear. Each bind
 * picks the icon, the default label and the address text from the entry's own isDefault flag.
 * selectedIndex is read only when the select icon is tapped, to drop taps on the row it already
 * points at.
 */
package com.alrevo.run.adapter

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.model.AddressBean

/**
 * 地址列表适配器
 */

class AddressListAdapter : RecyclerView.Adapter<AddressListAdapter.AddressViewHolder>() {

    /**
     * Backing list in display order; every change to it is followed by notifyDataSetChanged, so
     * all visible rows are rebound.
     */
    private val addresses: MutableList<AddressBean> = mutableListOf()

    //选中的下标
    private var selectedIndex = 0

    //点击事件
    private var itemClickListener: OnItemClickListener<AddressBean>? = null

    /**
     * Receives edit and set-default taps; while it is null those taps do nothing.
     */
    private var optionListener: AddressOptionListener? = null


    /**
     * 创建ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): AddressViewHolder {
        // Inflating against parent with attachToRoot false gives the row the RecyclerView's layout
        // params without adding it twice; parent is assumed non-null here.
        val root = LayoutInflater.from(parent!!.context).inflate(R.layout.layout_address_list_item, parent, false)
        return AddressViewHolder(root)
    }

    /**
     * 绑定ViewHolder
     */
    override fun onBindViewHolder(holder: AddressViewHolder?, @SuppressLint("RecyclerView") position: Int) {
        val address = addresses[position]
        holder!!.phoneView.text = "${address.phoneNumber}"
        holder.userNameView.text = "${address.userName}"

        //设为默认地址
        if (address.isDefault) {
            holder.selectIcon.setImageResource(R.drawable.address_icon)
            holder.defaultView.visibility = View.VISIBLE
            // A default row puts a run of leading spaces before the joined province, city,
            // district and addressPost, while other rows show the bare concatenation.
            holder.addressView.text = "         " + address.province + address.city + address.district + address.addressPost
        } else {
            holder.selectIcon.setImageResource(R.drawable.address_icon_default)
            holder.defaultView.visibility = View.GONE
            holder.addressView.text = address.province + address.city + address.district + address.addressPost
        }
        //点击事件
        holder.itemView.setOnClickListener {
            // Each listener captures the position and address from this bind, and a later bind of
            // the same recycled holder replaces it.
            itemClickListener?.onItemClick(position, address, holder.itemView)
        }
        //编辑选项
        holder.editView.setOnClickListener {
            optionListener?.onEditClick(position, address)
        }
        //默认地址（设为默认）
        holder.selectIcon.setOnClickListener {
            // A tap on the icon of the row at selectedIndex is ignored, so onDefaultSelect only
            // fires for some other row; tapping does not itself change selectedIndex.
            if (position == selectedIndex) {
                return@setOnClickListener
            }
            optionListener?.onDefaultSelect(position, address)
        }
    }

    override fun getItemCount(): Int {
        return addresses.size
    }


    /**
     * 添加数据
     */
    fun addAddresses(list: List<AddressBean>) {

        // The first default entry wins. Its index is counted within addresses, after the existing entries. If
        // no entry is default, selectedIndex keeps its previous value.
        for ((index, addressBean) in list.withIndex()) {
            if (addressBean.isDefault) {
                // Example: with 3 entries already held and the new list's default at index 1,
                // selectedIndex becomes 4.
                selectedIndex = addresses.size + index
                break
            }
        }
        addresses.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * 清空数据
     */
    fun clear() {
        addresses.clear()
        notifyDataSetChanged()
    }

    /**
     * 指定下标
     */
    fun setSelectedIndex(index: Int) {
        // Only the stored index changes here; icon and label still come from each address's
        // isDefault, so the beans themselves must change for the display to change.
        selectedIndex = index
        notifyDataSetChanged()
    }

    fun setOptionListener(onOptionClickListener: AddressOptionListener) {
        optionListener = onOptionClickListener
    }

    fun setItemClickListener(onItemClickListener: OnItemClickListener<AddressBean>) {
        itemClickListener = onItemClickListener
    }


    /**
     * Looks up all six child views once in init so binding never searches the layout again;
     * itemView must be non-null.
     */
    class AddressViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {

        lateinit var userNameView: TextView
        lateinit var phoneView: TextView
        lateinit var addressView: TextView
        lateinit var selectIcon: ImageView
        lateinit var defaultView: TextView
        lateinit var editView: TextView

        init {
            bindViews(itemView)
        }

        /**
         * 绑定控件
         */
        fun bindViews(view: View?) {
            userNameView = view!!.findViewById<TextView>(R.id.tv_address_user)
            phoneView = view.findViewById<TextView>(R.id.tv_address_phone)
            addressView = view.findViewById<TextView>(R.id.tv_address_address)
            selectIcon = view.findViewById<ImageView>(R.id.iv_select)
            defaultView = view.findViewById<TextView>(R.id.cb_default_address)
            editView = view.findViewById<TextView>(R.id.tv_edit)
        }
    }


    /**
     * 地址选项监听
     */
    interface AddressOptionListener {

        /**
         * Called from the edit view with the position and address captured at bind time.
         */
        fun onEditClick(position: Int, address: AddressBean)

        /**
         * Called from the select icon, and only when the tapped position differs from
         * selectedIndex.
         */
        fun onDefaultSelect(position: Int, address: AddressBean)
    }
}
