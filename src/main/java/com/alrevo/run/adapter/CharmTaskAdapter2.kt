/*
 * Lists today's charm tasks, each showing its name with progress, a tip and an optional action
 * button. `bindTask` styles the button from two inputs: whether the task type is 5, 6 or 7, and
 * whether `num` has reached `targer`. A click on the button forwards the task's type to the
 * `SelectionListener` only while the task is unfinished. `addTasks` appends and `clearTasks`
 * empties, and each refreshes the whole list.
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

class CharmTaskAdapter2 : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var tasks = arrayListOf<CharmInfoBean.Today>()
    private var typeJumpListener: SelectionListener?=null

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return inflateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        bindTask(holder as CharmTaskViewHolder, position)
    }

    fun bindTask(holder: CharmTaskViewHolder?, position: Int) {
        var task = tasks.get(position)
        // Progress is built as name(num/targer); for example, typeName "Run" with num 2 and targer
        // 5 shows "Run(2/5)".
        holder!!.typeNameTv.text = task.typeName + "(" + task.num + "/" + task.targer + ")"
        holder.tipsTv.text = task.tip
        // A null or empty button text hides the button entirely, and the styling below is skipped.
        if (TextUtils.isEmpty(task.button)) {
            holder.tipButtonTv.visibility = View.GONE
        } else {
            holder.tipButtonTv.visibility = View.VISIBLE
            // Types 5, 6 and 7 show the button as plain coloured text
            var done = (task.type == 5) || (task.type == 6) || (task.type == 7)
            // These types drop any background and show grey text once num >= targer, or orange
            // text while the task is behind.
            if (done) {
                if (task.num >= task.targer) {
                    holder.tipButtonTv.background = null
                    holder.tipButtonTv.setTextColor(Color.parseColor("#999999"))
                } else {
                    holder.tipButtonTv.background = null
                    holder.tipButtonTv.setTextColor(Color.parseColor("#FF6300"))
                }
            } else {
                // All other types keep white text on a drawable that differs between finished and
                // unfinished tasks.
                if (task.num >= task.targer) {
                    holder.tipButtonTv.setBackgroundResource(R.drawable.bg_charm_finish_type)
                    holder.tipButtonTv.setTextColor(Color.WHITE)
                } else {
                    holder.tipButtonTv.setBackgroundResource(R.drawable.bg_charm_unfinish_type)
                    holder.tipButtonTv.setTextColor(Color.WHITE)
                }
            }
            holder.tipButtonTv.text = task.button
        }
        // The listener is reset on every bind, so a recycled view always acts on the task bound
        // last; it is set even when the button is hidden.
        holder.tipButtonTv.setOnClickListener({
            typeJumpListener?.let {
                // A finished task swallows the click; for example, num 5 and targer 5 returns
                // before `onSelected`.
                if (task.num >= task.targer) {
                    return@setOnClickListener
                }
                it.onSelected(task.type)
            }
        })
    }

    fun inflateViewHolder(parent: ViewGroup?, viewType: Int): CharmTaskViewHolder {
        // With a null root, the `layout_*` attributes on the item layout's root view are not
        // applied.
        var view = LayoutInflater.from(parent!!.context).inflate(R.layout.layout_item_charm_item_task, null, false)
        return CharmTaskViewHolder(view)
    }

    override fun getItemCount(): Int {
        return tasks.size
    }

    fun addTasks(list: List<CharmInfoBean.Today>) {
        tasks.addAll(list)
        notifyDataSetChanged()
    }

    fun clearTasks() {
        tasks.clear()
        notifyDataSetChanged()
    }

    fun setTypeJumpListener(onTypeJumpListener: SelectionListener) {
        typeJumpListener = onTypeJumpListener
    }

    class CharmTaskViewHolder : RecyclerView.ViewHolder {
        lateinit var typeNameTv: TextView
        lateinit var tipsTv: TextView
        lateinit var tipButtonTv: TextView

        /**
         * Looks up the three text views once per holder, so binding does no view searches.
         */
        constructor(itemView: View?) : super(itemView) {
            bindViews(itemView)
        }

        fun bindViews(view: View?) {
            typeNameTv = view!!.findViewById(R.id.tv_type_name) as TextView
            tipsTv = view.findViewById(R.id.tv_type_tips) as TextView
            tipButtonTv = view.findViewById(R.id.tv_type_opt) as TextView
        }
    }
}
