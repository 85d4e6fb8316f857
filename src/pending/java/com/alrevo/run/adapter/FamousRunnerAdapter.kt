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
import com.alrevo.run.model.SearchRunnerBean

/**
 * Runner list that grows through addItems until clearItems empties it.
 */
class FamousRunnerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = ArrayList<SearchRunnerBean>()
    private lateinit var onItemClickListener: OnItemClickListener<SearchRunnerBean>

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This cast holds because createItemViewHolder only builds FamousRunnerViewHolder.
        bindViewHolder(holder as FamousRunnerViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    fun bindViewHolder(viewHolder: FamousRunnerViewHolder, position: Int) {
        val bean = items[position]
        Glide.with(BaseApplication.getAppContext())
                .load(bean.avatar)
                .crossFade(100)
                .placeholder(R.drawable.icon_loading) //正在加载
                .error(R.drawable.user_head)//加载异常
                .into(viewHolder.headIv)
        // Sex 0 shows the male icon; every other value, including unexpected ones, shows the
        // female icon.
        if (bean.sex == 0) {
            viewHolder.sexIv.setImageResource(R.drawable.icon_sex_man)
        } else {
            viewHolder.sexIv.setImageResource(R.drawable.icon_sex_girl)
        }
        // The server's preformatted strings are shown with a fixed suffix, e.g. distance_str "1.2"
        // becomes "1.2km".
        viewHolder.focusCountTv.text = "${bean.attent_by_count_str}关注"
        viewHolder.distanceTv.text = "${bean.distance_str}km"

        //添加item点击事件
        viewHolder.itemView.setOnClickListener {
            onItemClickListener?.onItemClick(position, bean, viewHolder.itemView)
        }
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): FamousRunnerViewHolder {
        return FamousRunnerViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_nearby_index_famous_item, null, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Appends rather than replaces, so call clearItems first to show a fresh result set; all rows
     * are redrawn.
     */
    fun addItems(items: List<SearchRunnerBean>) {
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun clearItems() {
        this.items.clear()
        notifyDataSetChanged()
    }

    /**
     * The listener is lateinit, so it must be set before the first row click.
     */
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener<SearchRunnerBean>) {
        this.onItemClickListener = onItemClickListener
    }

    class FamousRunnerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            bindViews(itemView)
        }

        fun bindViews(view: View) {
            headIv = view.findViewById<View>(R.id.iv_bazaar_head) as ImageView
            sexIv = view.findViewById<View>(R.id.iv_sex) as ImageView
            focusCountTv = view.findViewById<View>(R.id.tv_focus_count) as TextView
            distanceTv = view.findViewById<View>(R.id.tv_distance) as TextView
        }

        lateinit var headIv: ImageView
        lateinit var sexIv: ImageView
        lateinit var focusCountTv: TextView
        lateinit var distanceTv: TextView
    }
}
