/*
 * Hosts a RemoveMembersFragment for removing members from a team; the team id and the caller's
 * role come from the intent. onCreate reuses or adds the fragment, then builds a Dagger component
 * around it to inject the presenter. The toolbar remove button forwards to whichever
 * RemoveListener was registered last. setResultChanged decides whether leaving the screen reports
 * result code 200.
 */
package com.alrevo.run.team.activity

import android.os.Bundle
import android.widget.RelativeLayout
import com.alrevo.run.R
import com.alrevo.run.team.activity.component.RemoveTeamMembersActivityComponent
import com.alrevo.run.team.activity.factory.TeamManagerListModule
import com.alrevo.run.team.photo.CachedViewActivity
import com.alrevo.run.team.presenter.TeamMemberPresenter3
import com.alrevo.run.team.util.FragmentHelper
import com.alrevo.run.team.view.action.RemoveMembersFragment
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_remove_team_members.*
import javax.inject.Inject

class RemoveTeamMembersActivity : CachedViewActivity() {

    @Inject
    lateinit var presenter: TeamMemberPresenter3

    private val tag = "RemoveTeamMembersActivity"

    /**
     * Filled from the team_id extra in onCreate; it is public so other objects can read it.
     */
    var teamId = ""

    /**
     * Defaults to 3, which is also the value kept for unmapped intent roles.
     */
    var role = 3

    private var membersFragment: RemoveMembersFragment? = null

    /**
     * Set through setResultChanged; onBackPressed reads it to decide whether to set a result.
     */
    private var resultChanged = false

    fun setResultChanged(changed:Boolean){
        resultChanged = changed
    }

    private var removeListener : RemoveListener? = null



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_remove_team_members)
        val header = findViewById<RelativeLayout>(R.id.header_normal)
        StatusBarUtil.setTranslucentWithPadding(header,this,null)
        StatusBarUtil.setLightStatusBarMode(this)

        teamId = intent.getStringExtra("team_id")

        // Maps the intent's role codes to this screen's codes, for example team_role 1 gives 3 and
        // 5 gives 4. Any other value, including a missing extra (0), keeps the default 3.
        role = when(intent.getIntExtra("team_role",0)){
            1 -> 3
            5 -> 4
            else -> role
        }




        // After recreation the fragment manager has already restored the fragment, so it is reused
        // rather than added a second time.
        val fragment2 = supportFragmentManager.findFragmentById(R.id.fragment_container)
        if (fragment2 != null) {
            membersFragment = fragment2 as RemoveMembersFragment
        }
        if (membersFragment == null) {
            membersFragment = RemoveMembersFragment.getInstance()
            FragmentHelper.addFragment(supportFragmentManager, membersFragment!!, R.id.fragment_container)
        }

        // Built only after the fragment exists, because the module is constructed around that
        // fragment instance.
        val component = RemoveTeamMembersActivityComponent.builder()
                .teamManagerListModule(TeamManagerListModule(membersFragment!!)).build()
        component.inject(this)

        toolbar_back.setOnClickListener { onBackPressed() }

        toolbar_remove.setOnClickListener {
            // If no listener has been registered, the tap does nothing.
            removeListener?.onRemove()
        }

    }

    fun setRemoveListener(lis: RemoveListener){
        removeListener = lis
    }

    override fun onBackPressed() {
        if(resultChanged){
            // Must come before super.onBackPressed, which finishes the activity; result code 200
            // is set only when something changed.
            setResult(200)
        }
        super.onBackPressed()
    }


    interface RemoveListener{
        fun onRemove()
    }
}
