/*
 * Hosts one TeamActionFragment3 in the shared activity_team_base layout, with a back-arrow toolbar
 * and a fixed title. onCreate reads the team id and role from the intent before initFragment,
 * which passes them to a newly created fragment as arguments.
 */
package com.alrevo.run.team.activity

import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.view.View
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.team.util.FragmentHelper
import com.alrevo.run.team.view.action.TeamActionFragment3
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_team_base.*

class TeamActionManageActivity : BaseActivity() {

    private var fragment: TeamActionFragment3? = null
    private var teamId: Int = 0
    private var teamRole: Int = 0

    private val className = this::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_base)

        // Each extra becomes 0 if the intent does not carry it.
        teamId = intent.getIntExtra("team_id", 0)
        teamRole = intent.getIntExtra("team_role", 0)

        initToolbar()
        initFragment()
    }

    private fun initFragment() {
        // Looks up any fragment the manager restored into the container after recreation. Only
        // when the lookup returns null is a fresh fragment built and added, so a rotation does not
        // add a second copy. A restored one keeps its earlier arguments.
        fragment = supportFragmentManager.findFragmentById(R.id.activity_team_container) as TeamActionFragment3?


        if (fragment == null) {
            fragment = TeamActionFragment3()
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

        tv_title.text = "活动管理"
        // Hides the layout's secondary text view so only the title remains.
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
