/*
 * Renders wallet transaction records, one item_personal_wallet row each, from the adapter's
 * details list. addDetails appends more records and replaceDetails swaps in a fresh set, and both
 * refresh every row. Binding turns the numeric account_type into a description prefix and
 * drawings_state into a status label with a matching color. It then loads the record's icon with
 * Glide and falls back to the wallet_icon drawable while loading or on error.
 */
package com.alrevo.run.mine.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.mine.model.http.WalletDetail

class WalletDetailAdapter(private val context: Context, private val itemClick: (String) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Public and mutable, but getItemCount and binding follow its current size and order.
     */
    val details = arrayListOf<WalletDetail>()

    inner class WalletDetailViewHolder(itemView: View, private val itemClick: (String) -> Unit) :
        RecyclerView.ViewHolder(itemView) {
        val statusIcon: ImageView = itemView.findViewById(R.id.iv_status)
        val amount: TextView = itemView.findViewById(R.id.tv_num)
        val description: TextView = itemView.findViewById(R.id.tv_dsc)
        val createTime: TextView = itemView.findViewById(R.id.tv_create)
        val stateText: TextView = itemView.findViewById(R.id.tv_state)
    }

    fun addDetails(data: List<WalletDetail>) {
        details.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Clears first so a refresh never leaves rows from the previous set.
     */
    fun replaceDetails(data: List<WalletDetail>) {
        details.clear()
        details.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createWalletHolder(parent, viewType)
    }

    override fun getItemCount(): Int {
        return details.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindWalletDetail(holder as WalletDetailViewHolder, position)
    }

    fun createWalletHolder(parent: ViewGroup, viewType: Int): WalletDetailViewHolder {
        return WalletDetailViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_personal_wallet, parent, false),
            itemClick
        )
    }

    fun bindWalletDetail(holder: WalletDetailViewHolder, position: Int) {
        val detail = details[position]
        holder.amount.text = detail.money

        // account_type 1 adds "【现金】" in front, 2 adds "【红包】", and any other value shows info
        // alone; e.g. type 2 with info "X" gives "【红包】X".
        if (detail.account_type == 1) {
            holder.description.text = "【现金】" + detail.info
        } else if (detail.account_type == 2) {
            holder.description.text = "【红包】" + detail.info
        } else {
            holder.description.text = detail.info
        }

        // Each branch sets both text and color, because a reused holder would otherwise keep the
        // previous record's color. Values outside 1 to 5 get empty text in the gray color.
        when (detail.drawings_state) {
            1 -> {
                holder.stateText.text = "正在审核中"
                holder.stateText.setTextColor(context.resources.getColor(R.color.color_7EC903))
            }
            2 -> {
                holder.stateText.text = "提现成功"
                holder.stateText.setTextColor(context.resources.getColor(R.color.color_FF6300))
            }
            3 -> {
                holder.stateText.text = "提现失败"
                holder.stateText.setTextColor(context.resources.getColor(R.color.color_nine_gray))
            }
            4 -> {
                holder.stateText.text = "系统返还"
                holder.stateText.setTextColor(context.resources.getColor(R.color.color_FF6300))
            }
            5 -> {
                holder.stateText.text = "已过期"
                holder.stateText.setTextColor(context.resources.getColor(R.color.color_nine_gray))
            }
            else -> {
                holder.stateText.text = ""
                holder.stateText.setTextColor(context.resources.getColor(R.color.color_nine_gray))
            }
        }

        holder.createTime.text = detail.time
        // asBitmap decodes the image as a still bitmap; the same wallet_icon shows while loading
        // and again if the load fails.
        Glide.with(context).load(detail.icon)
            .asBitmap()
            .placeholder(R.drawable.wallet_icon)
            .error(R.drawable.wallet_icon)
            .into(holder.statusIcon)
    }
}
