/*
 * Renders CoverPersonBean entries as cards. Each card shows a thumbnail loaded by Glide with a
 * rank-head placeholder, the title, the shelf start time, the content, and the effect, flower and
 * praise values converted to text. Data comes in through addItems, which adds to the list, or
 * clear, which empties it, and both redraw everything. A tapped row reports its bound position,
 * the bean and the row view to the listener registered with setListener, and does nothing if none
 * is set. The view holder looks up its seven child views once at construction, so binding only
 * assigns values.
 */
package com.alrevo.run.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.base.app.BaseApplication
import com.alrevo.run.model.CoverPersonBean

class CoverPersonAdapter2 : RecyclerView.Adapter<CoverPersonAdapter2.CoverPersonViewHolder>() {
    private var listener: OnItemClickListener<CoverPersonBean>? = null
    private val items = ArrayList<CoverPersonBean>()


    /**
     * holder is declared nullable and is force-unwrapped at the Glide call, which lets the later
     * uses of holder go through unchecked.
     */
    override fun onBindViewHolder(holder: CoverPersonViewHolder?, position: Int) {
        val item = items[position]

        Glide.with(BaseApplication.getCurrentActivity())
                .load(item.thumbnail).asBitmap()
                .placeholder(R.drawable.icon_ranks_head)
                .error(R.drawable.icon_ranks_head)
                .into(holder!!.headIcon)

        holder.nameText.text = item.title
        holder.dateText.text = item.on_shelf_start_time
        holder.descText.text = item.content
        holder.crownText.text = item.effect.toString()
        holder.flowerText.text = item.flower.toString()
        holder.loveText.text = item.praise.toString()

        // The lambda captures the position from this bind, so it reports that index until the row
        // is bound again.
        holder.itemView.setOnClickListener {
            if (listener != null){
                listener!!.onItemClick(position, item, holder.itemView);
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): CoverPersonViewHolder {
        // Inflated against the parent without attaching, so the root view's layout_ attributes
        // from the XML are applied.
        val inflate = LayoutInflater.from(parent!!.context).inflate(R.layout.layout_cover_show_item, parent, false)
        return CoverPersonViewHolder(inflate)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class CoverPersonViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        lateinit var headIcon: ImageView
        lateinit var nameText: TextView
        lateinit var descText: TextView
        lateinit var dateText: TextView
        lateinit var crownText: TextView
        lateinit var flowerText: TextView
        lateinit var loveText: TextView

        init {
            bindViews(itemView)
        }

        /**
         * This runs once from init, and the lateinit fields are only read after it has filled
         * them.
         */
        fun bindViews(view: View?) {
            headIcon = view!!.findViewById(R.id.iv_cover_icon) as ImageView
            nameText = view.findViewById(R.id.tv_cover_name) as TextView
            descText = view.findViewById(R.id.tv_cover_desc) as TextView
            dateText = view.findViewById(R.id.tv_cover_date) as TextView
            crownText = view.findViewById(R.id.tv_cover_crown)
            flowerText = view.findViewById(R.id.tv_cover_flower)
            loveText = view.findViewById(R.id.tv_cover_love)
        }
    }

    fun addItems(list: MutableList<CoverPersonBean>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Call this before addItems to replace the rows instead of adding to them.
     */
    fun clear(){
        items.clear()
        notifyDataSetChanged()
    }

    fun setListener(listener: OnItemClickListener<CoverPersonBean>) {
        this.listener = listener
    }
}
