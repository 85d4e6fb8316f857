/*
 * Shows a team's members by hosting a TeamMembersFragment in fragment_container, for the team
 * whose id arrives in the "team_id" intent extra and is then exposed through getTeamId. In
 * onCreate the layout is set first, then the fragment is found or created, and only then is the
 * injection component built. That order matters because the module takes the fragment non-null and
 * the build fills presenter.
 */
package com.alrevo.run.team.activity

import android.os.Bundle
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.team.activity.component.SelectManagerActivityComponent
import com.alrevo.run.team.activity.factory.TeamManagerPageModule
import com.alrevo.run.team.util.FragmentHelper
import com.alrevo.run.team.presenter.TeamAdminPresenter
import com.alrevo.run.team.view.action.TeamMembersFragment
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_select_manager.*

class SelectManagerActivity : BaseActivity() {

    private var tag = javaClass.simpleName

    // Assigned by inject(this) at the end of onCreate; reading it earlier throws
    // UninitializedPropertyAccessException.
    lateinit var presenter: TeamAdminPresenter

    private var managerFragment: TeamMembersFragment? = null

    // Holds "0" only until onCreate reads the extra.
    private var teamId = "0"

    fun getTeamId(): String = teamId

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_manager)
        StatusBarUtil.setTranslucentWithPadding(header_normal, this, null)
        StatusBarUtil.setLightStatusBarMode(this)

        teamId = intent.getStringExtra("team_id")

        // After recreation the FragmentManager restores the earlier fragment into the container,
        // so looking it up first avoids adding a second copy.
        managerFragment = supportFragmentManager.findFragmentById(R.id.fragment_container) as TeamMembersFragment?
        if (managerFragment == null) {
            managerFragment = TeamMembersFragment()
            FragmentHelper.addFragment(supportFragmentManager, managerFragment!!, R.id.fragment_container)
        }

        SelectManagerActivityComponent.builder()
                .teamManagerPageModule(TeamManagerPageModule(managerFragment!!))
                .build()
                .inject(this)

        // Closes without setting a result.
        toolbar_back.setOnClickListener { finish() }
    }
}
