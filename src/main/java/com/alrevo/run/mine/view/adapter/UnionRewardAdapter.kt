package com.alrevo.run.mine.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.model.UnionApplayInfo

/**
 * itemClick may be null, and then taps do nothing.
 */
class UnionRewardAdapter(
        mContext: Context,
        val itemClick: ((UnionApplayInfo.UnionApplayInfoReward) -> Unit)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val context = mContext
    private var data = ArrayList<UnionApplayInfo.UnionApplayInfoReward>()

    private val concessionViewType = 1
    private var redViewType = 0

    /**
     * Types 1 and 3 share the concession layout. Any other value falls back to the red layout.
     */
    override fun getItemViewType(position: Int): Int {
        return if (data[position].type ==1||data[position].type ==3) concessionViewType else redViewType
    }

    /**
     * Copies the entries and redraws all rows. Changes to the caller's list afterwards are not
     * shown until the next call.
     */
    fun replaceData(dataList: ArrayList<UnionApplayInfo.UnionApplayInfoReward>) {
        data.clear()
        data.addAll(dataList)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val holder: RecyclerView.ViewHolder

        if (viewType == redViewType) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_cloth_red, parent, false)
            holder = ClothRedViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.item_cloth_concession, parent, false)
            holder = ClothConcessionViewHolder(view)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val reward = data[position]
        // Uses the same rule as getItemViewType, so the cast matches the holder created for this
        // position.
        val itemViewType = getItemViewType(position)
        if (itemViewType == redViewType) {
            val redHolder = holder as ClothRedViewHolder

            redHolder.nameView.text = reward.name
            val money = reward.money
            // Only the exact strings "0" and "0.0" count as empty, so "0.00" is displayed.
            // INVISIBLE keeps the space the amount takes.
            if (money.isNullOrEmpty() || money == "0" || money == "0.0") {
                redHolder.unitView.visibility = View.INVISIBLE
                redHolder.numberView.visibility = View.INVISIBLE
            } else {
                redHolder.numberView.text = money
                redHolder.unitView.visibility = View.VISIBLE
                redHolder.numberView.visibility = View.VISIBLE
            }
            // In the red layout the whole row is clickable. In the concession layout only useView
            // is.
            redHolder.itemView.setOnClickListener {
                itemClick?.invoke(reward)
            }

        } else {
            val concessionHolder = holder as ClothConcessionViewHolder

            concessionHolder.nameView.text = reward.name
            val money = reward.money
            if (money.isNullOrEmpty() || money == "0" || money == "0.0") {
                concessionHolder.unitView.visibility = View.INVISIBLE
                concessionHolder.numberView.visibility = View.INVISIBLE
            } else {
                concessionHolder.numberView.text = money
                concessionHolder.unitView.visibility = View.VISIBLE
                concessionHolder.numberView.visibility = View.VISIBLE
            }

            concessionHolder.dateView.text = reward.use_time

            concessionHolder.useView.setOnClickListener {
                itemClick?.invoke(reward)
            }
        }

    }

    override fun getItemCount(): Int {
        return data.size
    }

    class ClothConcessionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val nameView: TextView = itemView.findViewById(R.id.item_reduce_name) as TextView
        val unitView: TextView = itemView.findViewById(R.id.item_reduce_unit) as TextView
        val numberView: TextView = itemView.findViewById(R.id.item_reduce_number) as TextView
        val dateView: TextView = itemView.findViewById(R.id.item_reduce_date) as TextView
        val useView: TextView = itemView.findViewById(R.id.item_reduce_use) as TextView
    }

    class ClothRedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val nameView: TextView = itemView.findViewById(R.id.item_reduce_name) as TextView
        val unitView: TextView = itemView.findViewById(R.id.item_reduce_unit) as TextView
        val numberView: TextView = itemView.findViewById(R.id.item_reduce_number) as TextView
    }
}
