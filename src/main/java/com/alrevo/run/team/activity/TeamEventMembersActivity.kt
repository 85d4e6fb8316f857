/*
 * Hosts a TeamMemberFragment that lists an event's members under a toolbar whose title shows a
 * member count. onCreate reads team_id and team_action_id from the launching intent, using -1 when
 * absent. It then resets the title to a count of 0 and creates the fragment with those ids only if
 * the fragment manager does not already hold one. setMemberCount is public, so other code holding
 * the activity can update the title after creation.
 */
package com.alrevo.run.team.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat

import com.alrevo.run.R
import com.alrevo.run.team.photo.CachedViewActivity
import com.alrevo.run.team.util.FragmentHelper
import com.alrevo.run.team.view.action.TeamMemberFragment
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_team_event_members.*

class TeamEventMembersActivity : CachedViewActivity() {

    private val TAG = "TeamEventMembersActivity"

    // -1 marks an id that was missing from the intent.
    private var teamId = -1
    private var teamActionId = -1
    private var memberCount = 0
    private var membersFragment: TeamMemberFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_event_members)

        // Must run before setMemberCount, which writes into toolbar_title.
        initToolbar()

        teamId = intent.getIntExtra("team_id", -1)
        teamActionId = intent.getIntExtra("team_action_id", -1)
        setMemberCount()

        membersFragment = supportFragmentManager.findFragmentById(R.id.fragment_container) as TeamMemberFragment?
        if (membersFragment == null) {

            // The arguments are attached before the fragment is added, so it can read the ids when
            // it starts. is_from_manager is fixed to false on this screen.
            membersFragment = TeamMemberFragment().apply {
                this.arguments = Bundle().apply {
                    this.putSerializable("team_id", teamId)
                    this.putInt("team_action_id", teamActionId)
                    this.putInt("team_action_id", teamActionId)
                    this.putBoolean("is_from_manager", false)
                }
            }
            FragmentHelper.addFragment(supportFragmentManager, membersFragment!!, R.id.fragment_container)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    private fun initToolbar() {

        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayShowTitleEnabled(false)

        toolbar.navigationIcon = ResourcesCompat.getDrawable(resources, R.drawable.navbar_return, theme)
        toolbar.setNavigationOnClickListener {
            this.onBackPressed()
        }
        StatusBarUtil.setLightStatusBarMode(this)
    }

    // Stores the count and formats it into the txt_team_event_members string, e.g.
    // setMemberCount(12) passes 12 as the format argument. The default of 0 is what onCreate shows
    // before any count arrives.
    fun setMemberCount(count: Int = 0) {
        this.memberCount = count
        toolbar_title.text = getString(R.string.txt_team_event_members, count)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only logs here; results are still passed to super first.
        CommonUtils.logMessage("onActivityResult", TAG)
    }
}
