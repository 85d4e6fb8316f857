package com.alrevo.run.team.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.res.ResourcesCompat
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.Team
import com.alrevo.run.team.view.action.TeamActionFragment
import com.alrevo.run.team.view.action.TeamActionFragment2
import com.alrevo.run.team.view.action.TeamActionFragment3
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_team_action.*

/**
 * A team's events in two tabs: the current ones (captain and admins, role 1 or 5, get the managing
 * list with its publish button) and the past ones. Takes the team as the "detail" extra.
 */
class TeamActionActivity : BaseActivity() {
    private var teamId: Int = 0
    private var teamRole: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_action)
        val details = intent.getSerializableExtra("detail") as Team.Details?
        teamId = details?.id?.toIntOrNull() ?: intent.getIntExtra("action_detail", 0)
        teamRole = details?.role ?: 0

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.navigationIcon = ResourcesCompat.getDrawable(resources, R.drawable.navbar_return, theme)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        StatusBarUtil.setLightStatusBarMode(this)

        activity_team_action_viewpager.adapter = ActionPagerAdapter(supportFragmentManager)
        activity_team_action_tab.setViewPager(activity_team_action_viewpager, arrayOf("约跑活动", "历史活动"))
        activity_team_action_viewpager.currentItem = 0
    }

    inner class ActionPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            val fragment = when {
                position == 1 -> TeamActionFragment2()
                teamRole == 1 || teamRole == 5 -> TeamActionFragment3()
                else -> TeamActionFragment()
            }
            val args = Bundle()
            args.putInt("team_id", teamId)
            args.putInt("team_role", teamRole)
            fragment.arguments = args
            return fragment
        }

        override fun getCount(): Int = 2
    }
}
