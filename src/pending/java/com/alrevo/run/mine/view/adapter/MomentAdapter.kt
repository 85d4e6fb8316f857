package com.alrevo.run.mine.view.adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.WebViewActivity
import com.alrevo.run.mine.listener.ViewActionListener
import com.alrevo.run.model.Moment
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.FileUtils
import com.alrevo.run.util.UiUtils

/**
 * Feeds posts, run records, old-style entries and native ads from one list into holders that all
 * share one base layout and fill it through a ViewStub.
 */
class MomentAdapter(
    private var context: Context,
    private var listener: ViewActionListener,
    private var mode: Int = 0,
    private var itemWidth: Int = 0
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var moments = ArrayList<Moment>()

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        return bindItem(holder as MomentViewHolder?, position)
    }

    override fun getItemCount(): Int {
        return moments.size
    }

    /**
     * Codes must match the groups in createHolder. Image count only sets the code: 2 or 4 images
     * give 12/22, while 3 or 5+ give 13/23.
     */
    override fun getItemViewType(position: Int): Int {
        val moment = moments[position]
        if (moment.mNativeExpressAd != null) {
            return 111
        } else if (("0").contentEquals(moment.mtype)) {
            if (moment.image_urls.size == 0) {
                return 1
            } else if (moment.image_urls.size == 1) {
                return 11
            } else if (moment.image_urls.size == 2 || moment.image_urls.size == 4) {
                return 12
            } else {
                return 13
            }
        } else if (("6").contentEquals(moment.mtype)) {
            // A type "6" post without run_data falls back to 1 and gets a PlainHolder, so
            // RunHolder never binds one without run data.
            if (moment.run_data != null) {
                if (moment.image_urls.size == 0) {
                    return 2
                } else if (moment.image_urls.size == 1) {
                    return 21
                } else if (moment.image_urls.size == 2 || moment.image_urls.size == 4) {
                    return 22
                } else {
                    return 23
                }
            } else {
                return 1
            }
        } else if (("5").contentEquals(moment.mtype)) {
            return 3
        } else {
            return 1
        }
    }

    inner class AdHolder(v: View, listener: ViewActionListener, adapter: MomentAdapter) : MomentViewHolder(this@MomentAdapter.context, v, 1, listener,adapter) {
        override fun inflateStub(viewType: Int, viewStub: ViewStub) {

        }
    }

    inner class OldStyleHolder(v: View, listener: ViewActionListener, adapter: MomentAdapter) : MomentViewHolder(this@MomentAdapter.context, v, 3, listener,adapter) {
        private var milesText: TextView? = null
        private var titleText: TextView? = null
        private var coverImage: ImageView? = null
        private var layout: LinearLayout? = null
        override fun inflateStub(viewType: Int, viewStub: ViewStub) {
            viewStub.setLayoutResource(R.layout.viewstub_dynamic_old)
            val v = viewStub.inflate()
            milesText = v.findViewById(R.id.dynamic_old_miles)
            titleText = v.findViewById(R.id.dynamic_old_title)
            coverImage = v.findViewById(R.id.dynamic_old_image)
            layout = v.findViewById(R.id.dynamic_old_layout)
        }

        /**
         * The layout is filled only for type "5". Any other type hides it.
         */
        override fun bindMoment(moment: Moment, position: Int, itemWidth: Int) {
            super.bindMoment(moment, position, itemWidth)
            if (moment.mtype.equals("5", true)) {
                // The miles label comes from the title with "KM" appended, not from a numeric
                // field.
                milesText?.text = FileUtils.extractVersion(moment.title) + "KM"
                titleText?.text = moment.title
                coverImage?.setImageResource(R.drawable.home_info_img)
                layout?.setOnClickListener {
                    val intent = Intent(itemView.context, WebViewActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    itemView.context.startActivity(
                        intent.putExtra("web_title", moment.title).putExtra(
                                "url_data",
                                moment.share_url
                            ).putExtra("abstract_content", moment.share_content).putExtra(
                                "cover_item",
                                moment.cover_url
                            ).putExtra("is_share", false).putExtra("title",moment.title).putExtra("type",5))
                }
            } else {
                layout?.visibility = View.GONE
            }
        }
    }

    inner class RunHolder(v: View, listener: ViewActionListener, adapter: MomentAdapter) : MomentViewHolder(this@MomentAdapter.context, v, 2, listener,adapter) {
        private var container: FrameLayout? = null
        private var milesText: TextView? = null
        private var timeText: TextView? = null
        private var calorieText: TextView? = null
        private var paceText: TextView? = null
        override fun inflateStub(viewType: Int, viewStub: ViewStub) {
            viewStub.setLayoutResource(R.layout.viewstub_dynamic_run)
            val v = viewStub.inflate()
            container = v.findViewById(R.id.dynamic_run_container)
            milesText = v.findViewById(R.id.dynamic_run_miles)
            timeText = v.findViewById(R.id.dynamic_run_time)
            calorieText = v.findViewById(R.id.dynamic_run_calorie)
            paceText = v.findViewById(R.id.dynamic_run_pace)
        }

        /**
         * If run_data is null, nothing is filled and no click listener is set.
         */
        override fun bindMoment(moment: Moment, position: Int, itemWidth: Int) {
            super.bindMoment(moment, position, itemWidth)
            moment.run_data?.let {
                milesText?.text = it.miles.toString()
                timeText?.text = it.time
                calorieText?.text = it.calorie.toString()
                paceText?.text = CommonUtils.formatPaceInt(it.pace)
                container?.setOnClickListener {
                    val intent = Intent(itemView.context, WebViewActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    // This runs at click time, so it reads run_data again rather than the value
                    // captured at bind.
                    itemView.context.startActivity(
                        intent.putExtra("web_title", moment.run_data!!.title).putExtra(
                                "url_data",
                                moment.run_data!!.share_url
                            ).putExtra("cover_item", moment.cover_url).putExtra("title", moment.title).putExtra(
                                "is_share",
                                false
                            ).putExtra("type", 5))
                }
            }
        }
    }

    inner class PlainHolder(v: View, listener: ViewActionListener, adapter: MomentAdapter) : MomentViewHolder(this@MomentAdapter.context, v, 1, listener, adapter) {
        override fun inflateStub(viewType: Int, viewStub: ViewStub) {
        }
    }

    /**
     * Margins are set on every bind because holders are recycled. A view that once held position 0
     * must get its 10dp margin back.
     */
    private fun bindItem(holder: MomentViewHolder?, position: Int) {
        holder?.let {
            val moment = moments[position]
            // In mode 1 every item has a 10dp top margin. In other modes only the first item sits
            // flush at the top.
            if (mode == 1) {
                val params = it.itemView.layoutParams as RecyclerView.LayoutParams
                params.topMargin = UiUtils.dpToPx(10F)
                it.itemView.layoutParams = params
            } else {
                if (position == 0) {
                    val params = it.itemView.layoutParams as RecyclerView.LayoutParams
                    params.topMargin = 0
                    it.itemView.layoutParams = params
                } else {
                    val params = it.itemView.layoutParams as RecyclerView.LayoutParams
                    params.topMargin = UiUtils.dpToPx(10F)
                    it.itemView.layoutParams = params
                }
            }
            holder?.bindMoment(moment, position, itemWidth)
        }
    }

    private fun createHolder(parent: ViewGroup?, viewType: Int): MomentViewHolder {
        // parent must be non-null. Each holder inflates the same base item and fills its own stub.
        val v: View = LayoutInflater.from(parent!!.context).inflate(R.layout.item_base_dynamic, parent, false)
        when (viewType) {
            1,
            11,
            12,
            13 -> return PlainHolder(v, listener, this)
            2,
            21,
            22,
            23 -> return RunHolder(v, listener, this)
            3 -> return OldStyleHolder(v, listener, this)
            111 -> return AdHolder(v, listener, this)
            else -> return PlainHolder(v, listener, this)
        }
    }

    /**
     * The incoming items are copied into the adapter's own list, so later changes to the caller's
     * list do not show here.
     */
    fun setData(data: List<Moment>) {
        moments.clear()
        moments.addAll(data)
        notifyDataSetChanged()
    }

    fun appendData(data: List<Moment>) {
        moments.addAll(data)
        notifyDataSetChanged()
    }

    fun clearData() {
        moments.clear()
        notifyDataSetChanged()
    }

    /**
     * This returns the live list, so changes to it are not followed by any notify call.
     */
    fun getData(): ArrayList<Moment> {
        return moments
    }

    /**
     * Action 1 adds a praise and action 2 removes one. Any other value changes nothing but still
     * refreshes.
     */
    fun updatePraise(position: Int, action: Int) {
        if (action == 1) {
            moments[position].is_praise = true
            moments[position].praise_count += 1
        } else if (action == 2) {
            moments[position].is_praise = false
            // Keeps the count from going below zero.
            if (moments[position].praise_count != 0) {
                moments[position].praise_count -= 1
            }
        }
        notifyItemChanged(position)
        notifyItemRangeChanged(position, itemCount)
    }

    /**
     * Items after the removed one shift down, and their bound positions and top margins depend on
     * position. Example: removing 0 from 5 items rebinds 0..3, so the new first item loses its
     * margin.
     */
    fun removeItem(position: Int) {
        moments.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, itemCount - position)
    }
}
