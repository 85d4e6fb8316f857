package com.alrevo.run.mine.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.mine.model.http.CardMessage

/**
 * Shows card rewards in two layouts. itemClick may be null, and then taps do nothing.
 */
class CardRewardAdapter(
        mContext: Context,
        val itemClick: ((CardMessage.CardReward) -> Unit)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val context = mContext
    private val data = ArrayList<CardMessage.CardReward>()

    private val rewardViewType = 1
    private var redViewType = 0

    /**
     * Only type 1 gets the reward layout. Every other value, including 3, uses the red layout.
     */
    override fun getItemViewType(position: Int): Int {
        return if (data[position].type == 1) rewardViewType else redViewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val holder: RecyclerView.ViewHolder

        if (viewType == rewardViewType) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_card_reward, parent, false)
            holder = RewardViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.item_card_red, parent, false)
            holder = RedViewHolder(view)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val reward = data[position]
        // Worked out from the same data as getItemViewType, so the cast below matches the holder
        // built in onCreateViewHolder.
        val itemViewType = getItemViewType(position)
        val prizeStr = reward.prize_str

        if(itemViewType == rewardViewType){
            val rewardHolder = holder as RewardViewHolder

            rewardHolder.nameView.text = reward.prize_name

            // Only the exact strings "0" and "0.0" count as zero, so "0.00" would still be shown.
            // INVISIBLE keeps the row's space, unlike GONE.
            if (prizeStr.isNullOrEmpty() || prizeStr == "0" || prizeStr == "0.0") {
                rewardHolder.unitView.visibility = View.INVISIBLE
                rewardHolder.numberView.visibility = View.INVISIBLE
            } else {
                rewardHolder.numberView.text = prizeStr
                rewardHolder.unitView.visibility = View.VISIBLE
                rewardHolder.numberView.visibility = View.VISIBLE
            }

            rewardHolder.dateView.text = reward.validity_period

            rewardHolder.promptView.text = reward.prompt

            rewardHolder.dscView.text = reward.dsc

            // Only is_use == 1 gets a click target. Any other value is shown as used.
            if (reward.is_use == 1) {
                rewardHolder.useView.text = "去使用"
                rewardHolder.useView.setBackgroundResource(R.drawable.bg_card_use)
                rewardHolder.useView.setOnClickListener {
                    itemClick?.invoke(reward)
                }
            } else {
                rewardHolder.useView.text = "已使用"
                rewardHolder.useView.setBackgroundResource(R.drawable.bg_card_used)
                // a recycled holder may still carry the listener of an unused card
                rewardHolder.useView.setOnClickListener(null)
            }

        }else{
            val redHolder = holder as RedViewHolder

            redHolder.nameView.text = reward.prize_name

            if (prizeStr.isNullOrEmpty() || prizeStr == "0" || prizeStr == "0.0") {
                redHolder.unitView.visibility = View.INVISIBLE
                redHolder.numberView.visibility = View.INVISIBLE
            } else {
                redHolder.numberView.text = prizeStr
                redHolder.unitView.visibility = View.VISIBLE
                redHolder.numberView.visibility = View.VISIBLE
            }
            // This runs after the amount check, so type 3 hides the unit even when an amount is
            // shown.
            if (reward.type == 3) {
                redHolder.unitView.visibility = View.INVISIBLE
            }
            redHolder.itemView.setOnClickListener {
                itemClick?.invoke(reward)
            }
        }

    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class RewardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val nameView: TextView = itemView.findViewById(R.id.item_reduce_name) as TextView
        val unitView: TextView = itemView.findViewById(R.id.item_reduce_unit) as TextView
        val numberView: TextView = itemView.findViewById(R.id.item_reduce_number) as TextView
        val dateView: TextView = itemView.findViewById(R.id.item_reduce_date) as TextView
        val useView: TextView = itemView.findViewById(R.id.item_reduce_use) as TextView
        val promptView: TextView = itemView.findViewById(R.id.item_reduce_prompt) as TextView
        val dscView: TextView = itemView.findViewById(R.id.item_reduce_dsc) as TextView
    }

    inner class RedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val nameView: TextView = itemView.findViewById(R.id.item_reduce_name) as TextView
        val unitView: TextView = itemView.findViewById(R.id.item_reduce_unit) as TextView
        val numberView: TextView = itemView.findViewById(R.id.item_reduce_number) as TextView
    }

    /**
     * Copies the entries into the adapter's own list and redraws every row. Later changes to the
     * caller's list are not seen until the next call.
     */
    fun replaceData(list: List<CardMessage.CardReward>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }
}
