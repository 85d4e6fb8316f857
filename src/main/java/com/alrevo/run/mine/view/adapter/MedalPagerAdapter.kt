/*
 * Pages through competitions, one page per entry, each with its medal image and a congratulation
 * line naming the activity and its item. instantiateItem inflates each page, adds it to the
 * container and returns the page view as its own key.
 */
package com.alrevo.run.mine.view.adapter

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.model.RunRecords

class MedalPagerAdapter(private val context: Context) : PagerAdapter() {
    private val competitions = ArrayList<RunRecords.Competition>()
    fun setCompetitions(list: ArrayList<RunRecords.Competition>) {
        competitions.clear()
        competitions.addAll(list)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return competitions.size
    }

    /**
     * POSITION_NONE makes the pager drop and rebuild every page after setCompetitions, so no page
     * keeps showing replaced data.
     */
    override fun getItemPosition(obj: Any?): Int {
        return PagerAdapter.POSITION_NONE
    }

    /**
     * The key returned by instantiateItem is the page view itself, so the check is by identity.
     */
    override fun isViewFromObject(view: View?, obj: Any?): Boolean {
        return view === obj
    }

    override fun instantiateItem(container: ViewGroup?, position: Int): Any {
        val view = View.inflate(context, R.layout.item_event_score, null)
        val imageView = view.findViewById<ImageView>(R.id.item_event_score_img)
        val descView = view.findViewById<TextView>(R.id.item_event_score_desc)
        // The default medal image shows while loading and again if the load fails.
        Glide.with(context).load(competitions.get(position).medalImage)
                .placeholder(R.drawable.event_medal_default)
                .error(R.drawable.event_medal_default)
                .into(imageView)
        // The text congratulates the user on finishing the entry's activityName, followed by its
        // activityItemName.
        descView.text = "恭喜您，完成了“${competitions.get(position).activityName}”——${competitions.get(position).activityItemName}"
        container?.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup?, position: Int, obj: Any?) {
        container?.removeView(obj as View)
    }
}
