/*
 * Shows a grid of medals in two groups, those already earned and those not yet earned. A header
 * row comes before the earned group and a footer row before the unearned group. getItemCount and
 * getItemViewType work out the row layout from the sizes of the two lists alone. bindItem maps
 * each adapter position back to an index in one list. For GridLayoutManager and
 * StaggeredGridLayoutManager the header and footer rows are stretched to the full row width. Each
 * medal cell stores its UserMedals in the container's tag, and the adapter's own onClick passes
 * that medal to the optional callback.
 */
package com.alrevo.run.find.ui.adapter

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.model.UserMedals

/**
 * Implementing View.OnClickListener lets one listener instance serve every medal cell; the clicked
 * medal travels in the view's tag.
 */
class TeamHonourAdapter(private val mContext: Context, private val onContainerClick: ((View, UserMedals) -> Unit)?) :
        RecyclerView.Adapter<TeamHonourAdapter.HonourViewHolder>(), View.OnClickListener {


    /**
     * View type ids; header and footer rows bind no data.
     */
    private val headerType = 0
    /**
     * Hold the most recently inflated header and footer views so HonourViewHolder can tell them
     * apart from medal cells.
     */
    private var headerView: View? = null
    private var footerView: View? = null

    private val footerType = 1
    private val itemType = 2

    /**
     * Filled only through setMedals; their sizes alone decide which rows exist.
     */
    private val gotMedals = ArrayList<UserMedals>()
    private val ungotMedals = ArrayList<UserMedals>()

    override fun onBindViewHolder(holder: HonourViewHolder, position: Int) {
        bindItem(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HonourViewHolder {
        return createHolder(parent, viewType)
    }

    /**
     * fixFullSpan calls super.onViewAttachedToWindow itself, so the base behaviour still runs.
     */
    override fun onViewAttachedToWindow(holder: HonourViewHolder?) {
        fixFullSpan(holder)
    }

    fun createHolder(parent: ViewGroup, viewType: Int): HonourViewHolder {
        // headerView and footerView are assigned before the holder is built because the holder's
        // init compares its itemView against them.
        if (viewType == headerType) {
            headerView = LayoutInflater.from(parent.context).inflate(R.layout.item_team_honour_header, parent, false)
            return HonourViewHolder(headerView!!)
        }
        if (viewType == footerType) {
            footerView = LayoutInflater.from(parent.context).inflate(R.layout.item_team_honour_footer, parent, false)
            return HonourViewHolder(footerView!!)
        }
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_team_honour, parent, false)
        return HonourViewHolder(itemView)
    }

    fun bindItem(holder: HonourViewHolder, position: Int) {

        val itemViewType = getItemViewType(position)

        // Header and footer rows carry no data to bind.
        if (itemViewType == headerType) {
            return
        }
        if (itemViewType == footerType) {
            return
        }
        if (itemViewType == itemType) {
            when {
                // Only unearned medals: the footer is at 0, so position p uses index p - 1; for
                // example position 1 shows ungotMedals[0] with its unicon image.
                gotMedals.size == 0 && ungotMedals.size > 0 -> {
                    holder.container?.tag = ungotMedals[position - 1]
                    holder.container?.setOnClickListener(this)
                    Glide.with(mContext).load(ungotMedals[position - 1].unicon).placeholder(R.drawable.user_head).error(R.drawable.user_head)
                            .into(holder.img)
                    holder.name?.text = ungotMedals[position - 1].name
                }
                // Only earned medals: the header is at 0, so position p shows gotMedals[p - 1]
                // with its icon image.
                gotMedals.size > 0 && ungotMedals.size == 0 -> {
                    holder.container?.tag = gotMedals[position - 1]
                    holder.container?.setOnClickListener(this)
                    Glide.with(mContext).load(gotMedals[position - 1].icon).placeholder(R.drawable.user_head).error(R.drawable.user_head)
                            .into(holder.img)
                    holder.name?.text = gotMedals[position - 1].name
                }
                // Both lists filled, for example 3 earned: position 0 is the header, 1 to 3 are
                // gotMedals[0..2], 4 is the footer, and position 5 shows ungotMedals[5 - 3 - 2] =
                // ungotMedals[0].
                gotMedals.size > 0 && ungotMedals.size > 0 -> {
                    if (getItemViewType(position) == itemType) {
                        if (position == 0) {
                        } else if (position < gotMedals.size + 1) {
                            holder.container?.tag = gotMedals[position - 1]
                            holder.container?.setOnClickListener(this)
                            Glide.with(mContext).load(gotMedals[position - 1].icon).placeholder(R.drawable.user_head).error(R.drawable.user_head)
                                    .into(holder.img)
                            holder.name?.text = gotMedals[position - 1].name
                        } else if (position > gotMedals.size + 1) {
                            holder.container?.tag = ungotMedals[position - gotMedals.size - 2]
                            holder.container?.setOnClickListener(this)
                            Glide.with(mContext).load(ungotMedals[position - gotMedals.size - 2].unicon).placeholder(R.drawable.user_head).error(R.drawable.user_head)
                                    .into(holder.img)
                            holder.name?.text = ungotMedals[position - gotMedals.size - 2].name
                        }
                    }
                }
            }
        }
    }

    /**
     * The tag was set to a UserMedals in bindItem, so only medal containers reach this cast.
     */
    override fun onClick(view: View?) {
        if (view != null) {
            onContainerClick?.invoke(view, view.tag as UserMedals)
        }
    }

    /**
     * Counts one extra row per group heading; for example 3 earned and 2 unearned give 3 + 2 + 2 =
     * 7. With both lists empty nothing is shown.
     */
    override fun getItemCount(): Int {
        return when {
            gotMedals.size == 0 && ungotMedals.size > 0 -> ungotMedals.size + 1
            gotMedals.size > 0 && ungotMedals.size == 0 -> gotMedals.size + 1
            gotMedals.size > 0 && ungotMedals.size > 0 -> gotMedals.size + ungotMedals.size + 2
            else -> 0
        }
    }

    //这个方法代表提供position对应类型的itemView
    //在这个方法中我们就直接返回position对应的ItemType就可以了
    override fun getItemViewType(position: Int): Int {
        // Must agree with getItemCount and bindItem on where the header and footer sit. The final
        // else is reached only when both lists are empty, where the count is 0.
        when {
            gotMedals.size == 0 && ungotMedals.size > 0 -> {//没有已拥有的勋章  上面是footer  下面是未拥有的勋章
                return when (position) {
                    0 -> footerType
                    else -> itemType
                }
            }
            gotMedals.size > 0 && ungotMedals.size == 0 -> {//上面有header  下面itemtype
                return when (position) {
                    0 -> headerType
                    else -> itemType
                }
            }
            gotMedals.size > 0 && ungotMedals.size > 0 -> {//上面有header  然后是已拥有的勋章  footer之后是未拥有的勋章
                return when (position) {
                    0 -> headerType
                    gotMedals.size + 1 -> footerType
                    else -> itemType
                }
            }
            else -> return itemType
        }
    }

    /**
     * Only a GridLayoutManager present at attach time gets this lookup, and it replaces any lookup
     * already set on it.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView?) {
        super.onAttachedToRecyclerView(recyclerView)
        val layoutManager = recyclerView?.layoutManager
        if (layoutManager is GridLayoutManager) {
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    //如果是头部或者底部,则独占一行
                    return if (getItemViewType(position) == headerType || getItemViewType(position) == footerType) {
                        // Header and footer take every column, so they sit alone on their row;
                        // medals take one column each.
                        layoutManager.spanCount
                    } else 1
                }
            }
        }
    }

    /**
     * For staggered grids the full-span flag is set on every attach, because a recycled holder may
     * move between medal and header or footer positions.
     */
    fun fixFullSpan(holder: HonourViewHolder?) {
        super.onViewAttachedToWindow(holder)
        val lp = holder?.itemView?.layoutParams
        if (lp != null && lp is StaggeredGridLayoutManager.LayoutParams) {
            lp.isFullSpan = (getItemViewType(holder!!.layoutPosition) == headerType
                    || getItemViewType(holder.layoutPosition) == footerType)
        }
    }

    /**
     * Inner so init can read the adapter's headerView and footerView; for those rows img, name and
     * container stay null, which bindItem handles with safe calls.
     */
    inner class HonourViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var img: ImageView? = null
            private set
        var name: TextView? = null
            private set
        var container: LinearLayout? = null
            private set

        init {
            if (itemView != headerView && itemView != footerView) {
                img = itemView.findViewById(R.id.item_team_honour_img)
                name = itemView.findViewById(R.id.item_team_honour_name)
                container = itemView.findViewById(R.id.item_team_honour_container)
            }
        }
    }

    /**
     * Replaces both groups together and redraws all rows, since changing either size moves the
     * header, the footer and every index.
     */
    fun setMedals(got: ArrayList<UserMedals>, unGot: ArrayList<UserMedals>) {
        gotMedals.clear()
        ungotMedals.clear()
        gotMedals.addAll(got)
        ungotMedals.addAll(unGot)
        notifyDataSetChanged()
    }

}
