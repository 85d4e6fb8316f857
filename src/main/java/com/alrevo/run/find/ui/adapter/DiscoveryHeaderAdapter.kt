/*
 * Shows a horizontal-style strip of header entries, each an icon loaded with Glide above a name,
 * and reports a tap on an entry through an optional callback. Callers replace the whole list with
 * setItems, which copies the entries into the adapter's own list and redraws every row.
 * RecyclerView then calls onCreateViewHolder to inflate a row and onBindViewHolder to fill it,
 * each routed through a private helper. Row padding depends on whether the row is last, so it is
 * recomputed on every bind.
 */
package com.alrevo.run.find.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.find.model.bean.DiscoveryFindHeader
import com.alrevo.run.util.UiUtils

class DiscoveryHeaderAdapter(
    private val mContext: Context,
    private val onContainerClick: ((DiscoveryFindHeader.UiConfigs) -> Unit)?
) : RecyclerView.Adapter<DiscoveryHeaderAdapter.ActionViewHolder>() {

    /**
     * Adapter-owned list; setItems copies elements into it, so later changes to the caller's list
     * do not appear until setItems runs again.
     */
    private var items: ArrayList<DiscoveryFindHeader.UiConfigs> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionViewHolder {
        return inflateActionViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: ActionViewHolder, position: Int) {
        bindItem(holder, position)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * An empty list leaves zero rows; notifyDataSetChanged rebinds all visible rows, so the
     * last-row padding is recomputed.
     */
    fun setItems(dataList: ArrayList<DiscoveryFindHeader.UiConfigs>) {
        items.clear()
        items.addAll(dataList)
        notifyDataSetChanged()
    }

    private fun inflateActionViewHolder(parent: ViewGroup, viewType: Int): ActionViewHolder {
        val inflater = LayoutInflater.from(mContext)
        val view = inflater.inflate(R.layout.item_discovery_find_action, parent, false)
        return ActionViewHolder(view)
    }

    private fun bindItem(holder: ActionViewHolder, position: Int) {
        val uiConfigs = items[position]
        Glide.with(mContext)
            .load(uiConfigs.image)
            .into(holder.icon)
        holder.title.text = uiConfigs.name
        holder.container.tag = uiConfigs
        // The lambda captures this bind's entry, so a recycled row reports its current entry; with
        // a null callback taps do nothing.
        holder.container.setOnClickListener { onContainerClick?.invoke(uiConfigs) }
        // The last item gets extra end padding
        if (position + 1 == itemCount) {
            holder.container.setPadding(0, 0, UiUtils.dpToPx(20f), 0)
        } else {
            // Padding is reset here because a holder that was last may be reused elsewhere; e.g.
            // with 4 items, position 3 gets 20dp converted by UiUtils.dpToPx, positions 0 to 2 get
            // none.
            holder.container.setPadding(0, 0, 0, 0)
        }
    }


    /**
     * Finds the three row views once per inflated row; the casts fail at holder creation if the
     * layout lacks one of these ids.
     */
    class ActionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container: RelativeLayout = itemView.findViewById(R.id.item_discovery_find_action_container) as RelativeLayout
        val icon: ImageView = itemView.findViewById(R.id.item_discovery_find_action_img) as ImageView
        val title: TextView = itemView.findViewById(R.id.item_discovery_find_action_txt) as TextView
    }
}
