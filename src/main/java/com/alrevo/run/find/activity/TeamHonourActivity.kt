/*
 * Shows a team's medals in a three-column grid and opens a medal's detail screen when it is
 * tapped. onCreate checks the team passed in the intent, injects the presenter through Dagger,
 * sets up the toolbar, status bar and grid, and then asks the presenter for medals by the team id
 * parsed as an Int. The presenter answers through showMedals, showLoadFailure or showErrorDialog.
 * Each of these returns early while the activity is finishing, hides the progress indicator and
 * switches between the grid and the network-error panel.
 */
package com.alrevo.run.find.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.find.activity.component.DaggerTeamHonourComponent
import com.alrevo.run.find.activity.factory.TeamMedalModule
import com.alrevo.run.find.contract.TeamMedalContract
import com.alrevo.run.find.model.bean.TeamMedals
import com.alrevo.run.find.presenter.TeamMedalsPresenter
import com.alrevo.run.find.ui.adapter.TeamHonourAdapter
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.user.AchieveDetailActivity
import com.alrevo.run.util.NetErrorController
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil
import java.io.Serializable

class TeamHonourActivity : BaseActivity(), TeamMedalContract.TeamMedalView {

    lateinit var mPresenter: TeamMedalsPresenter
    private lateinit var detail: Team.Details
    private lateinit var teamHonourAdapter: TeamHonourAdapter
    private lateinit var mLoadFailure: NetErrorController

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.avtivity_team_honour)

        val component = DaggerTeamHonourComponent
                .builder()
                .setModule(TeamMedalModule(this))
                .build()
        component.inject(this)

        // The team arrives as a Serializable under "detail". A missing extra or an empty id shows
        // a toast whose callback sets RESULT_CANCELED and finishes. The early return means the
        // lateinit fields below are never set on that path.
        val details = intent.getSerializableExtra("detail") as Team.Details?
        if (details == null || details.id.isNullOrEmpty()) {
            showToast("队伍信息错误") {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
            return
        }
        detail = details!!
        setupToolbar()
        StatusBarUtil.setTranslucentWithPadding(null, this, findViewById<Toolbar>(R.id.toolbar))
        StatusBarUtil.setLightStatusBarMode(this)
        initRecyclerView()

        showProgress(true)
        // detail.id is a String, so a non-numeric id throws NumberFormatException here and again
        // on each retry.
        mPresenter.loadTeamMedals(detail.id.toInt())

        mLoadFailure = NetErrorController(findViewById<LinearLayout>(R.id.ll_net_error),
                findViewById<RecyclerView>(R.id.activity_team_honour_recyclerview))
        // The panel starts in state 1; it is switched to -1 when medals arrive and to 0 on a
        // failed load.
        mLoadFailure.showState(1)
    }

    private fun initRecyclerView() {

        findViewById<RecyclerView>(R.id.activity_team_honour_recyclerview).layoutManager = GridLayoutManager(this, 3)
        teamHonourAdapter = TeamHonourAdapter(this, { view, item ->
            val intent = Intent(this@TeamHonourActivity, AchieveDetailActivity::class.java)
            // The cast throws ClassCastException if the adapter hands over an item that is not
            // Serializable.
            intent.putExtra("achieve_item", item as Serializable)
            intent.putExtra("honour_from_team", true)

            // the medal belongs to the user's own team when the ids match
            if (!PreferenceManager.getUser().need_team && PreferenceManager.getUser().team_info != null
                    && !TextUtils.isEmpty(PreferenceManager.getUser().team_info.id)
                    && PreferenceManager.getUser().team_info.id.toInt() == detail.id.toInt()) {
                // Ids are compared after toInt, so "07" and "7" count as the same team; need_team
                // being true or a missing team_info gives false.
                intent.putExtra("is_mine_team", true)
            } else {
                intent.putExtra("is_mine_team", false)
            }
            startActivity(intent)
        })
        findViewById<RecyclerView>(R.id.activity_team_honour_recyclerview).adapter = teamHonourAdapter
    }

    override fun showMedals(data: TeamMedals) {

        if (isFinishing) {
            return
        }
        showProgress(false)
        // Both the earned and the not-yet-earned lists go to the adapter in one call, which lets
        // it lay out both groups together.
        val medals = data.getMedals
        val notGetMedals = data.notGetMedsals

        teamHonourAdapter.setMedals(medals, notGetMedals)

        findViewById<RecyclerView>(R.id.activity_team_honour_recyclerview).visibility = View.VISIBLE
        mLoadFailure.showState(-1)

    }

    override fun setPresenter(presenter: TeamMedalContract.TeamMedalPresenter) {
        // The cast binds this view to TeamMedalsPresenter; any other implementation of the
        // contract throws ClassCastException here.
        this.mPresenter = presenter as TeamMedalsPresenter;
    }

    override fun showLoadFailure() {

        if (isFinishing) {
            return
        }
        showProgress(false)
        findViewById<RecyclerView>(R.id.activity_team_honour_recyclerview).visibility = View.GONE
        mLoadFailure.showState(0)
        // The listener is set again on each failure. It clears the error panel, shows progress and
        // reloads the same team id, and the result comes back through these same callbacks.
        findViewById<TextView>(R.id.refresh).setOnClickListener{
            mLoadFailure.showState(-1)
            showProgress(true)
            mPresenter.loadTeamMedals(detail.id.toInt())
        }
    }

    override fun showErrorDialog(resp: Resp<*>) {
        if (isFinishing) {
            return
        }
        showProgress(false)
        handleApiError(resp)
        // After an API error the grid is made visible again, whereas a load failure hides it.
        findViewById<RecyclerView>(R.id.activity_team_honour_recyclerview)?.visibility = View.VISIBLE
    }
}
