/*
 * Shows a team's details in a hosted TeamInfoFragment and offers ways to join or create a team.
 * onCreate reuses the fragment already in the container, or adds a new one. It then reads the team
 * id and go_main flag from the intent and injects the presenter through a component built around
 * that fragment. Finally it picks one of two join layouts from the stored user's need_team flag.
 * Every join request goes to the fragment's joinTeam with the teamId read here.
 */
package com.alrevo.run.team.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.team.activity.component.TeamInfoActivityComponent
import com.alrevo.run.team.activity.factory.TeamJoinModule
import com.alrevo.run.team.presenter.TeamDetailPresenter
import com.alrevo.run.team.util.FragmentHelper
import com.alrevo.run.team.view.action.TeamInfoFragment
import kotlinx.android.synthetic.main.activity_team_info.*

class TeamInfoActivity:BaseActivity(){

    // Filled from the "team_id" extra in onCreate; other classes can read it, but only this class
    // writes it.
    var teamId :String =""
        private set
    // Taken from the "go_main" extra and false when the extra is absent.
    var goMain :Boolean =false
        private set

    // Assigned by the component's inject call in onCreate, so reading it before that call throws.
    lateinit var presenter: TeamDetailPresenter

    private var infoFragment :TeamInfoFragment?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_info)
        StatusBarUtil.setTranslucentWithPadding(root_view,this,null)

        // Looks for an existing fragment first, so a recreated activity does not stack a second
        // copy in the container.
        infoFragment = supportFragmentManager.findFragmentById(R.id.fragment_container) as TeamInfoFragment?

        if (infoFragment == null) {
            infoFragment = TeamInfoFragment()
            FragmentHelper.addFragment(
                supportFragmentManager, infoFragment!!,
                R.id.fragment_container
            )
        }

        teamId = intent.getStringExtra("team_id")
        goMain = intent.getBooleanExtra("go_main",false)

        // Must come after the fragment block, because the module is built with infoFragment!!.
        TeamInfoActivityComponent
            .builder()
            .module(TeamJoinModule(infoFragment!!))
            .build()
            .inject(this)

        // Users flagged need_team see the two-button layout (create or join); all others see a
        // single tappable join area.
        if (PreferenceManager.getUser().need_team) {
            layout_add_team_single.visibility = View.GONE
            layout_add_team_double.visibility = View.VISIBLE

            btn_create_team.setOnClickListener {
                startActivity(Intent(this, CreateTeamActivity::class.java))

            }

            btn_join_team.setOnClickListener {
                // This join path asks for confirmation first: the first listener only dismisses
                // the dialog, and the second calls joinTeam and then dismisses.
                showAlertDialog(
                    "您是否确定申请加入该跑队？",
                    "取消",
                    "立即加入",
                    View.OnClickListener {

                        alertDialog?.dismiss()

                    },
                    View.OnClickListener {

                        infoFragment?.joinTeam(teamId)

                        alertDialog?.dismiss()

                    })


            }
        }else{
            layout_add_team_single.visibility = View.VISIBLE
            layout_add_team_double.visibility = View.GONE
            // Unlike the two-button layout, a tap here calls joinTeam at once, with no dialog.
            layout_add_team_single.setOnClickListener {
                infoFragment?.joinTeam(teamId)
            }
        }
    }
}
