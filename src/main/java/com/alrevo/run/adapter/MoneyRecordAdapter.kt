/*
 * Shows reward records of type IotMoneyDetailInfoBean in a RecyclerView, one row each with a shoe
 * name, a time, a reason line and the cash and red packet amounts. setItems replaces the list,
 * addItems appends and clearItems empties it, each followed by a full refresh. RecyclerView
 * binding goes through createRecordViewHolder and bindRecordItem. A click interface carrying a
 * CharmRecordDataBean is declared for row taps.
 */
package com.alrevo.run.adapter

import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.iot.model.IotMoneyDetailInfoBean
import com.alrevo.run.model.CharmRecordDataBean

class MoneyRecordAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    private var listener: CharmClickListener? = null
    private var selectedPosition = -1 //取消选中状态
    private val items = arrayListOf<IotMoneyDetailInfoBean>()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        bindRecordItem(holder as RecordViewHolder,position)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return createRecordViewHolder(parent,viewType)
    }

    fun createRecordViewHolder(parent: ViewGroup?, viewType: Int): RecordViewHolder {
        // Inflating against parent without attaching lets the row's root take its layout params
        // from the RecyclerView.
        return RecordViewHolder(LayoutInflater.from(parent!!.context).inflate(R.layout.layout_moneymaking_record, parent, false))
    }

    fun bindRecordItem(holder:RecordViewHolder, position: Int) {
        val bean = items[position]
        holder.getNameTv().text = bean.getShoe_name()
        // The fields are joined as given with no padding: day 5, hour 9, minute 3 gives "5日 9:3".
        holder.getTimeTv().text = "${bean.getDay()}日 ${bean.getHour()}:${bean.getMinute()}"
        // Type 0 is shown as the first binding reward; every other type shows the distance run in
        // kilometres.
        if(bean.getType()==0){
            holder.getMileageTv().text = "恭喜您获得首次绑定奖励:"
        }else{
            holder.getMileageTv().text = "星跑了"+bean.getDistance()+"公里！ 获得奖励:"
        }

        // 现金和红包金额用不同颜色显示
        val currentValue = "现金<font color='#FF9A5A'>+${bean.getCash()}元</font>  红包<font color='#7FC904'>+${bean.getRed_package()}元</font>"
        // Html.fromHtml turns the font tags into color spans, so the two amounts show in different
        // colors within one TextView.
        val spannedValue: Spanned = Html.fromHtml(currentValue)
        holder.getEarnTv().text = spannedValue
    }

    /**
     * 获取item数量
     */
    override fun getItemCount(): Int {
        return items.size
    }

    fun clearItems(){
        items.clear()
        notifyDataSetChanged()
    }
    fun addItems(dataList:List<IotMoneyDetailInfoBean>){
        items.addAll(dataList)
        notifyDataSetChanged()
    }
    /**
     * Returns the backing list itself, not a copy, so changes made through it show only after a
     * notify call.
     */
    fun getItems() = items


    /**
     * 自定义的ViewHolder,持有每个Item的的所有界面元素
     */
    class RecordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Child views are looked up once at construction, and a missing id makes the cast throw.
         */
        private val nameTv: TextView = itemView.findViewById<View>(R.id.tv_moneymaking_name) as TextView
        private val timeTv:TextView  = itemView.findViewById<View>(R.id.tv_moneymaking_time) as TextView
        private val earnTv: TextView = itemView.findViewById<View>(R.id.tv_moneymaking_earn) as TextView
        private val mileageTv: TextView = itemView.findViewById<View>(R.id.tv_moneymaking_mileage) as TextView

        private val earnSpannedTv:TextView = itemView.findViewById<View>(R.id.tv_moneymaking_earn) as TextView

        fun getNameTv(): TextView {
            return nameTv
        }

        fun getTimeTv(): TextView {
            return timeTv
        }

        fun getMileageTv(): TextView {
            return mileageTv
        }

        fun getEarnTv(): TextView {
            return earnSpannedTv
        }
    }


    /**
     * Replaces every record with dataList and refreshes all rows.
     */
    fun setItems(dataList: List<IotMoneyDetailInfoBean>) {
        items.clear()
        notifyDataSetChanged()
        items.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * 自定义点击事件回调的接口
     */
    interface CharmClickListener {
        fun onItemClick(view: View, entity: CharmRecordDataBean)
    }


    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    /**
     * Item的点击事件
     */
    override fun onClick(v: View) {
        // The tapped view's tag must hold a CharmRecordDataBean, because it is cast without a
        // check before reaching the listener.
        if (this.listener != null) {
            listener?.onItemClick(v, v.tag as CharmRecordDataBean)
        }
    }
}
