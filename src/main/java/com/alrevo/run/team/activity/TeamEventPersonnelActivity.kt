/*
 * Hosts a TeamEventPersonnelFragment for one team event. onCreate reads team_id and team_action_id
 * from the intent, using -1 when absent. These are stored in properties other code can read but
 * only this class can set. The fragment is reused if present, otherwise added, and then the Dagger
 * component wraps it in a TeamRankModule to inject the presenter.
 */
package com.alrevo.run.team.activity

import android.os.Bundle

import com.alrevo.run.R
import com.alrevo.run.team.activity.component.DaggerTeamEventPersonnelActivityComponent
import com.alrevo.run.team.activity.factory.TeamRankModule
import com.alrevo.run.team.photo.CachedViewActivity
import com.alrevo.run.team.presenter.EventPersonnelPresenter
import com.alrevo.run.team.util.FragmentHelper
import com.alrevo.run.team.view.action.TeamEventPersonnelFragment
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_team_event_personnel.*

import javax.inject.Inject

class TeamEventPersonnelActivity : CachedViewActivity() {

    private val TAG = "TeamEventPersonnelActivity"
    private var personnelFragment: TeamEventPersonnelFragment? = null
    /**
     * Public getter with a private setter, so only onCreate assigns it. It stays -1 if the intent
     * had no id.
     */
    var teamId = -1
        private set
    var teamActionId = -1
        private set
    @Inject lateinit var presenter: EventPersonnelPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_event_personnel)

        // Pads header_normal for a translucent status bar, then switches the bar to light mode.
        StatusBarUtil.setTranslucentWithPadding(header_normal, this, null)
        StatusBarUtil.setLightStatusBarMode(this)

        teamId = intent.getIntExtra("team_id", -1)
        teamActionId = intent.getIntExtra("team_action_id", -1)

        // Reuses the fragment kept across configuration changes instead of adding a duplicate.
        personnelFragment = supportFragmentManager.findFragmentById(R.id.fragment_container) as TeamEventPersonnelFragment?
        if (personnelFragment == null) {
            personnelFragment = TeamEventPersonnelFragment()
            FragmentHelper.addFragment(supportFragmentManager, personnelFragment!!, R.id.fragment_container)
        }

        // Injection needs the fragment first, because TeamRankModule wraps it. The presenter
        // is unset before this call.
        DaggerTeamEventPersonnelActivityComponent.builder()
                .teamRankModule(TeamRankModule(personnelFragment!!))
                .build()
                .inject(this)
        // The back button just finishes the activity.
        toolbar_back.setOnClickListener({
            finish()
        })
    }
}
