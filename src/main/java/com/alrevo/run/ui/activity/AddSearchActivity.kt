/*
 * Shows a two-tab nearby search screen whose single RecyclerView switches between a horizontal
 * list for type 0 and a three-column grid for type 1. Creating NearByPresenter makes it call
 * setPresenter, and the view is then driven through mPresenter. Tab selection flows to
 * mPresenter.showTab, which answers through bindAdapter. The order in onCreate matters: initTabs
 * builds the layout managers bindAdapter needs, and initListeners runs last, so any selectTab
 * before it sees mTabListenerAttached false.
 */
package com.alrevo.run.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.callback.NearbyFilterContract
import com.alrevo.run.mine.activity.UserInfoActivity
import com.alrevo.run.model.Resp
import com.alrevo.run.presenter.NearByPresenter
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.widget.GridSpacingItemDecoration
import kotlinx.android.synthetic.main.activity_search_index.*

class AddSearchActivity : BaseActivity(), NearbyFilterContract.Presenter {

    private lateinit var mPresenter: NearbyFilterContract.View2
    private lateinit var mNearByGridLayoutManager: GridLayoutManager
    private lateinit var mTeamLinearLayoutManager: LinearLayoutManager
    private lateinit var mGridSpaceItemDecoration: GridSpacingItemDecoration
    // Becomes true once, after the tab listener is added; selectTab uses it to tell whether
    // tab.select() will reach showTab.
    private var mTabListenerAttached = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_index)

        StatusBarUtil.setLightStatusBarMode(this)
        // The presenter registers itself with this view through setPresenter
        NearByPresenter(this, api, this)
        // Adding the first tab to an empty TabLayout selects it automatically, so tab 0 is already
        // selected before any listener exists.
        initTabs()
        // Runs after initTabs, so any bindAdapter or selectTab this triggers finds the tabs and
        // layout managers ready.
        mPresenter.accept(intent)

        initListeners()
    }

    private fun initListeners() {

        toolbar.setNavigationOnClickListener {
            onBackPressed()
            finish()
        }

        // Sends the current condition type as "first_value" so the search screen opens with the
        // matching mode.
        tv_search_content.setOnClickListener {
            startActivity(Intent(
                this,
                SearchActivity::class.java
            ).putExtra("first_value", mPresenter.getCondition().type))
        }
        tb_search_type.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Every tab carries an Int tag from initTabs; a tab without one would fail
                // this cast.
                mPresenter.showTab(tab!!.tag as Int)
            }

        })
        mTabListenerAttached = true
        tv_search_nearby_runner.setOnClickListener {

            // Condition type 1 opens NearbyTeamMoreActivity; any other value opens
            // NearbyMoreActivity.
            if (mPresenter.getCondition().type == 1) {
                startActivity(Intent(this, NearbyTeamMoreActivity::class.java))
            } else {
                startActivity(Intent(this, NearbyMoreActivity::class.java))

            }
        }
        tv_search_condition.setOnClickListener {
            // The whole condition object goes in as an extra, so its type must match a
            // Serializable or Parcelable putExtra overload.
            startActivity(
                Intent(
                    this,
                    SearchConditionActivity::class.java
                ).putExtra("first_value", mPresenter.getCondition())
            )
        }
    }

    private fun initTabs() {

        // Tags 0 and 1 match the tab positions, so getTabAt(type) in selectTab and
        // showTab(tag) refer to the same tab.
        tb_search_type.addTab(
            tb_search_type.newTab().setText(
                R.string.txt_search_team
            ).setTag(0)
        )
        tb_search_type.addTab(
            tb_search_type.newTab().setText(
                R.string.txt_search_runner
            ).setTag(1)
        )

        // These are built once and reused by every bindAdapter call, so switching tabs swaps
        // existing instances instead of creating new ones.
        mNearByGridLayoutManager = GridLayoutManager(this, 3)
        mGridSpaceItemDecoration = GridSpacingItemDecoration(8, 3)
        mTeamLinearLayoutManager = LinearLayoutManager(this)
        mTeamLinearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL

    }

    override fun setPresenter(t: NearbyFilterContract.View2) {
        mPresenter = t
    }

    // Types other than 0 and 1 change nothing.
    override fun bindAdapter(type: Int, mAdapter: RecyclerView.Adapter<*>) {
        when (type) {
            0 -> {
                tv_search_content.text = getString(R.string.txt_search_person_hint)
                tv_search_nearby_runner.text = getString(R.string.txt_nearby_run_team)
                rlv_nearby_content.layoutManager = mTeamLinearLayoutManager
                // The grid spacing is removed for the horizontal list so it does not apply to team
                // items.
                rlv_nearby_content.removeItemDecoration(mGridSpaceItemDecoration)
                rlv_nearby_content.adapter = mAdapter
            }

            1 -> {
                tv_search_content.text = getString(R.string.txt_search_notify)
                tv_search_nearby_runner.text = getString(R.string.txt_nearby_runner)
                rlv_nearby_content.layoutManager = mNearByGridLayoutManager
                // Removing before adding keeps exactly one copy, since RecyclerView would
                // otherwise apply the same decoration once per add when type 1 is bound
                // repeatedly.
                rlv_nearby_content.removeItemDecoration(mGridSpaceItemDecoration)
                rlv_nearby_content.addItemDecoration(mGridSpaceItemDecoration)
                rlv_nearby_content.adapter = mAdapter
            }
        }
    }

    override fun onResponse2(code: Int, resp: Resp<*>?) {
    }

    override fun onError2(code: Int, message: String) {
    }

    override fun onWarning(code: Int, message: String) {
    }

    override fun selectTab(type: Int) {
        // Type must be 0 or 1; getTabAt returns null for any other index, and the !! below then
        // throws.
        val tab = tb_search_type.getTabAt(type)
        val showDirectly = tab!!.isSelected || !mTabListenerAttached
        tab.select()
        // select() on a tab that is already selected only reaches the empty onTabReselected, and
        // before the listener is attached it reaches nothing, so only then is showTab called directly.
        if (showDirectly) {
            mPresenter.showTab(type)
        }
    }

    override fun openUser(userId: Int) {
        startActivity(Intent(this,UserInfoActivity::class.java).putExtra("user_id",userId))
    }

    override fun openTeam(type: Int, teamId: Int) {
        Intent(this, TeamDetailsActivityNew::class.java).apply {
            putExtra("team_id", teamId)
            // The given type goes to the detail screen as "team_type", alongside "team_id".
            putExtra("team_type", type)
            startActivity(this)
        }
    }
}
