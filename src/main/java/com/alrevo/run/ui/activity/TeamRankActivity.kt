/*
 * Shows a team's ranking in three swipeable tabs. Each tab is a TeamRankFragment built from the
 * same team details passed in the launching intent. onCreate sets up the toolbar and status bar,
 * checks the details, and only then calls initFragments. initFragments fills the shared fragments
 * list and hands it to the inner pager adapter.
 */
package com.alrevo.run.ui.activity

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.res.ResourcesCompat
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.Team
import com.alrevo.run.ui.discovery.TeamRankFragment
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_team_number.*

class TeamRankActivity : BaseActivity() {
    // Pages in tab order; initFragments clears the list first, so calling it again does not add
    // a second set.
    val fragments = arrayListOf<Fragment>()
    // Assigned only after the id check passes, so initFragments must not run before that point.
    private lateinit var detail: Team.Details
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_number)
        initToolbar()
        val color = resources.getColor(R.color.color_FF6300)
        StatusBarUtil.setColor(this, color, 0)
        val serializableExtra = intent.getSerializableExtra("detail") as Team.Details?
        if (serializableExtra?.id.isNullOrEmpty()){
            showToast("队伍信息错误") {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
            // Returning here leaves detail unassigned and skips initFragments, which would
            // otherwise read it.
            return
        }
        detail = serializableExtra!!
        initFragments()
    }

    private fun initFragments() {
        fragments.clear()
        // Each page gets its own Bundle with the same details and a distinct TYPE: the first tab
        // gets 2, the second 1, the third 0.
        val fragment1 = TeamRankFragment()
        fragment1.arguments = Bundle().apply {
            putSerializable("detail", detail)
            putInt("TYPE", 2)
        }
        val fragment2 = TeamRankFragment()
        fragment2.arguments = Bundle().apply {
            putSerializable("detail", detail)
            putInt("TYPE", 1)
        }
        val fragment3 = TeamRankFragment()
        fragment3.arguments = Bundle().apply {
            putSerializable("detail", detail)
            putInt("TYPE", 0)
        }
        fragments.add(fragment1)
        fragments.add(fragment2)
        fragments.add(fragment3)

        // With three pages, a limit of 3 keeps every page loaded, so switching tabs does not
        // recreate them.
        activity_team_number_viewpager.offscreenPageLimit = 3
        activity_team_number_viewpager.adapter = TeamPagerAdapter(supportFragmentManager)
        activity_team_number_tab.setViewPager(activity_team_number_viewpager,
                arrayOf("周榜", "月榜", "年榜"))
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.navigationIcon = ResourcesCompat.getDrawable(resources, R.drawable.navbar_return_white, theme)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        toolbar.setBackgroundColor(resources.getColor(R.color.color_FF6300))
        txt_title.setValue("奉献榜")
        txt_title.setTextColor(resources.getColor(R.color.bg_main_v2))
    }

    // Reads the activity's fragments list directly, so the page count follows whatever
    // initFragments put there.
    inner class TeamPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size

        }

        /**
         * Titles match the array given to setViewPager; any position outside 0 to 2 gets an empty
         * string.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            var title = ""
            when (position) {
                0 -> title = "周榜"
                1 -> title = "月榜"
                2 -> title = "年榜"
            }
            return title
        }
    }
}
