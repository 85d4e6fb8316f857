/*
 * Renders a list of CharmInfoBean.OneTime tasks, each with a type name, a tip and an optional
 * action label. Items are appended by addItems and removed all at once by clear, each followed by
 * a full rebind. While binding, the label is hidden when the item's button text is empty.
 * Otherwise the item's type and whether num has reached targer choose how the label is drawn. A
 * tap on the label sends the task's type to the SelectionListener unless the task is already
 * finished.
 */
package com.alrevo.run.adapter

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.callback.SelectionListener
import com.alrevo.run.model.CharmInfoBean

/**
 * 任务列表适配器
 */

class CharmTaskAdapter : RecyclerView.Adapter<CharmTaskAdapter.CharmTaskViewHolder>() {

    private val items: MutableList<CharmInfoBean.OneTime> = mutableListOf()

    //类型跳转监听
    private var typeJumpListener: SelectionListener? = null


    /**
     * 创建ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): CharmTaskViewHolder {
        // Inflated with a null root, so layout_ attributes on the item's root view get no parent
        // to apply against, and RecyclerView supplies default layout params.
        val view = LayoutInflater.from(parent!!.context).inflate(R.layout.layout_item_charm_item_task, null, false)
        return CharmTaskViewHolder(view)
    }

    /**
     * 绑定ViewHolder
     */
    override fun onBindViewHolder(holder: CharmTaskViewHolder?, position: Int) {
        val charmTaskItem = items[position]
        holder!!.typeNameView.text = charmTaskItem.typeName
        holder.tipsView.text = charmTaskItem.tip

        //显示状态
        if (TextUtils.isEmpty(charmTaskItem.button)) {
            holder.tipButtonView.visibility = View.GONE
        } else {
            holder.tipButtonView.visibility = View.VISIBLE

            when (charmTaskItem.type) {
                // Types 5, 6 and 7 draw the label as text with no background, one colour when done
                // and another when not; every other type keeps white text on a finished or
                // unfinished background drawable. Example: type 5 with num 3 and targer 3 counts
                // as done.
                5, 6, 7 -> if (charmTaskItem.num >= charmTaskItem.targer) {
                    holder.tipButtonView.background = null
                    holder.tipButtonView.setTextColor(Color.parseColor("#999999"))
                } else {
                    holder.tipButtonView.background = null
                    holder.tipButtonView.setTextColor(Color.parseColor("#FF6300"))
                }
                else -> if (charmTaskItem.num >= charmTaskItem.targer) {
                    holder.tipButtonView.setBackgroundResource(R.drawable.bg_charm_finish_type)
                    holder.tipButtonView.setTextColor(Color.WHITE)
                } else {
                    holder.tipButtonView.setBackgroundResource(R.drawable.bg_charm_unfinish_type)
                    holder.tipButtonView.setTextColor(Color.WHITE)
                }
            }
            holder.tipButtonView.text = charmTaskItem.button
        }
        //点击跳转
        holder.tipButtonView.setOnClickListener {
            // A task counts as finished once num is at least targer; the listener is attached even
            // when the label is hidden, and finished tasks never reach typeJumpListener.
            if (charmTaskItem.num >= charmTaskItem.targer) {
                //任务已完成
                return@setOnClickListener
            }

            // Only the task's type is passed on, not its position or the item.
            typeJumpListener?.onSelected(charmTaskItem.type)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * 添加数据
     */
    fun addItems(list: List<CharmInfoBean.OneTime>) {
        // Appends without removing anything; call clear first to replace the list.
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * 清空数据
     */
    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    fun setTypeJumpListener(onTypeJumpListener: SelectionListener) {
        typeJumpListener = onTypeJumpListener
    }


    /**
     * Holds the three text views found once in init; itemView must be non-null.
     */
    class CharmTaskViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {

        lateinit var typeNameView: TextView
        lateinit var tipsView: TextView
        lateinit var tipButtonView: TextView

        init {
            bindViews(itemView)
        }

        /**
         * 绑定控件
         */
        fun bindViews(view: View?) {
            typeNameView = view!!.findViewById<TextView>(R.id.tv_type_name)
            tipsView = view.findViewById<TextView>(R.id.tv_type_tips)
            tipButtonView = view.findViewById<TextView>(R.id.tv_type_opt)
        }
    }


}
