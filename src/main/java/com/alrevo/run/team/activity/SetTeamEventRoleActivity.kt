/*
 * Lets the user set a team event role: it reads the team id, action id and role from the launching
 * intent, titles the screen by role, ensures one SetEventRoleFragment is in the container, and
 * injects SetEventRolePresenter through a module built from that fragment. The toolbar back button
 * finishes the activity, while the complete button only logs and forwards to the registered
 * OnCompleteListener, so completion work lives with that listener.
 */
package com.alrevo.run.team.activity

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.util.LogUtil
import com.alrevo.run.util.ToolbarHelper
import com.alrevo.run.team.base.BaseEventRoleActivity
import com.alrevo.run.team.activity.component.SetEventRoleComponent
import com.alrevo.run.team.activity.module.SetEventRoleModule
import com.alrevo.run.team.presenter.SetEventRolePresenter
import com.alrevo.run.team.util.FragmentHelper
import com.alrevo.run.team.ui.fragment.SetEventRoleFragment
import android.os.Bundle
import javax.inject.Inject

class SetTeamEventRoleActivity : BaseEventRoleActivity() {
    @Inject
    lateinit var presenter: SetEventRolePresenter

    private val tag="SetTeamEventRoleActivity"


    /**
     * Callback for the toolbar complete button; the activity does nothing else on completion.
     */
    interface OnCompleteListener {
        fun onComplete()
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one, and while none is set a
     * complete tap only logs.
     */
    private var completeListener: OnCompleteListener? = null
    fun setCompleteListener(lis: OnCompleteListener) {
        completeListener = lis
    }

    /**
     * Public to read but written only in onCreate from the team_id extra; -1 means the extra was
     * absent.
     */
    var teamId = -1
        private set

    var teamActionId = -1
        private set

    private var role = -1

    private var roleFragment: SetEventRoleFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_team_event_role)
        val headerNormal = findViewById(R.id.header_normal) as RelativeLayout?
        ToolbarHelper.bindToolbar(headerNormal, this, null)
        ToolbarHelper.setStatusBar(this)
        teamId = intent.getIntExtra("team_id", -1)
        teamActionId = intent.getIntExtra("team_action_id", -1)
        role = intent.getIntExtra("team_role", -1)
        updateTitle(role)


        // Reuse the fragment kept by the FragmentManager, otherwise add a new one
        roleFragment = supportFragmentManager.findFragmentById(R.id.team_fragment_container) as SetEventRoleFragment?
        if (roleFragment == null) {
            roleFragment = SetEventRoleFragment()
            FragmentHelper.addFragment(supportFragmentManager, roleFragment!!, R.id
                    .team_fragment_container)
        }
        SetEventRoleComponent.builder()
                .module(SetEventRoleModule(roleFragment!!))
                .build()
                .inject(this)
        (findViewById(R.id.toolbar_back) as ImageView).setOnClickListener { finish() }
        (findViewById(R.id.toolbar_complete) as TextView).setOnClickListener {
            LogUtil.log("toolbar complete setOnClickListener",tag)
            completeListener?.onComplete()
        }

    }

    private fun updateTitle(role: Int) {
        val titleView = (findViewById(R.id.header_title) as TextView)
        when (role) {
            // Role 1 picks the first label; any other value, including the -1 default when no
            // team_role extra is passed, gets the second.
            1 -> titleView.text = getString(R.string.txt_set_team_event_role, "义工")
            else -> titleView.text = getString(R.string.txt_set_team_event_role, "摄影")
        }
    }
}
