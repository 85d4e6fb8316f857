/*
 * Shows a national ranking screen with three pages of CountryRankFragment, one each for week,
 * month and year, each told which one it is by an int under "TYPE". initPages fills the shared
 * fragments list, and the inner pager adapter serves pages from that list by position. The area
 * button opens a drop-down of radio choices. Picking one stores rankType, relabels the button and
 * posts a CountryRankEvent on the default EventBus for any subscriber. While the popup is open the
 * content frame's foreground is dimmed, and it is restored when the popup is dismissed.
 */
package com.alrevo.run.find.activity

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.res.ResourcesCompat
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioGroup
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.find.model.bean.CountryRankEvent
import com.alrevo.run.find.ui.action.CountryRankFragment
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_country_rank.*
import org.greenrobot.eventbus.EventBus

/**
 * 全国排名页面
 */
class CountryRankActivity : BaseActivity() {

    private var popupWindow: PopupWindow? = null
    /**
     * 0 means whole country ("全国") and 1 means region ("区域"). It starts at 0, so the first popup
     * opens with the "all" button checked; any other value leaves both buttons unchecked.
     */
    private var rankType = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_country_rank)
        StatusBarUtil.setStatusBarColor(this@CountryRankActivity, resources.getColor(R.color.color_FF6300), 0)
        initToolbar()
        initPages()
        initAreaSelector()
    }

    private  fun initAreaSelector(){
        change_area.setOnClickListener {
            showSortPopup(change_area)
        }
    }

    /**
     * Read by RankPagerAdapter by position. It is cleared before refilling so that a repeated
     * initPages call does not grow the pager to six pages.
     */
    val fragments = ArrayList<Fragment>()


    private fun initPages() {
        fragments.clear()

        clearForeground()
        val week_fragment = CountryRankFragment()
        val weekBundle = Bundle()
        weekBundle.putInt("TYPE", 0)
        week_fragment.arguments = weekBundle
        val month_fragment = CountryRankFragment()
        val monthBundle = Bundle()
        monthBundle.putInt("TYPE", 1)
        month_fragment.arguments = monthBundle
        val year_fragment = CountryRankFragment()
        val yearBundle = Bundle()
        yearBundle.putInt("TYPE", 2)
        year_fragment.arguments = yearBundle
        // Insertion order must match the tab titles passed below: index 0 is TYPE 0 (week), 1 is
        // month, 2 is year.
        fragments.add(week_fragment)
        fragments.add(month_fragment)
        fragments.add(year_fragment)
        vp.adapter = RankPagerAdapter(supportFragmentManager)
        // With three pages, a limit of 2 keeps both neighbours of any page alive, so all three
        // fragments stay created while swiping.
        vp.offscreenPageLimit = 2

        activity_team_number_tab.setViewPager(vp, arrayOf("周榜", "月榜", "年榜"))

    }
    inner class RankPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment = fragments[position]

        override fun getCount(): Int = fragments.size

    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.navigationIcon = ResourcesCompat.getDrawable(resources, R.drawable.navbar_return_white, theme)
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }


    /**
     * Alpha 0 makes the foreground invisible. The null check covers a layout that sets no
     * foreground drawable.
     */
    private fun clearForeground() {
        if (fl_content.foreground != null) {
            fl_content.foreground.alpha = 0
        }
    }

    /**
     * Alpha 100 of 255 gives a partial dim behind the popup.
     */
    private fun dimForeground() {
        if (fl_content.foreground != null) {
            fl_content.foreground.alpha = 100
        }
    }

    private fun showSortPopup(view: View) {
        // Stops a second popup from being stacked on top of one that is already showing.
        if (popupWindow != null && popupWindow!!.isShowing) {
            return
        }

        val contentView = layoutInflater.inflate(R.layout.sort_country_rank_area, null)
        val group = contentView.findViewById<RadioGroup>(R.id.group_type)
        // The initial check is set before the change listener is attached, so restoring the saved
        // choice does not post an event.
        when (rankType) {
            0 -> group.check(R.id.all)
            1 -> group.check(R.id.region)
            else -> {

            }
        }

        group.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.all -> {
                    rankType = 0
                    change_area.text = "全国"
                }
                R.id.region -> {
                    rankType = 1
                    change_area.text = "区域"
                }
                else -> {

                }
            }
            // This is posted even when checkedId matched neither case, which sends the unchanged
            // rankType.
            EventBus.getDefault().post(CountryRankEvent(rankType))
            if (popupWindow != null) {
                popupWindow!!.dismiss()
            }
        }
        popupWindow = PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        popupWindow!!.isFocusable = true
        // A non-null background together with focusability is what lets a touch outside or the
        // back key dismiss the popup on older platform versions.
        popupWindow!!.setBackgroundDrawable(BitmapDrawable())
        popupWindow!!.showAsDropDown(view)
        dimForeground()
        // Every dismissal path runs this listener, including the dismiss after a selection, so the
        // dim never stays on screen.
        popupWindow!!.setOnDismissListener { clearForeground() }
    }
}
