/*
 * Hosts one TeamActionFragment2 in the activity_team_base layout, under a toolbar with back
 * navigation and a fixed title. The team id and role are read from the launching intent first and
 * handed to the fragment as arguments, so initFragment must run after they are set.
 */
package com.alrevo.run.team.activity

import android.os.Bundle
import android.view.View
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.team.util.FragmentHelper
import com.alrevo.run.team.view.action.TeamActionFragment2
import com.alrevo.run.util.StatusBarUtil
import android.support.v4.content.res.ResourcesCompat
import kotlinx.android.synthetic.main.activity_team_base.*

class TeamActionHasSignActivity : BaseActivity() {

    private var fragment: TeamActionFragment2? = null
    private var teamId: Int = 0
    private var teamRole: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_base)

        // Both extras default to 0 when absent.
        teamId = intent.getIntExtra("team_id", 0)
        teamRole = intent.getIntExtra("team_role", 0)

        initToolbar()
        initFragment()
    }

    private fun initFragment() {
        // After recreation the fragment manager restores the earlier fragment into the container.
        // A new one is created and added only when none is found, which keeps two copies from
        // stacking. A restored fragment keeps the arguments it was first given.
        fragment = supportFragmentManager.findFragmentById(R.id.activity_team_container) as TeamActionFragment2?
        if (fragment == null) {
            fragment = TeamActionFragment2()
            val args = Bundle()
            args.putInt("team_id", teamId)
            args.putInt("team_role", teamRole)
            fragment!!.arguments = args
            FragmentHelper.addFragment(supportFragmentManager, fragment!!, R.id.activity_team_container)
        }
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayShowTitleEnabled(false)

        toolbar.navigationIcon = ResourcesCompat.getDrawable(resources, R.drawable.navbar_return, theme)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        StatusBarUtil.setLightStatusBarMode(this)

        tv_title.text = "我的活动"
        // The layout's secondary text view is hidden; only the title shows.
        tv_text.visibility = View.GONE
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
