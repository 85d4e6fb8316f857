/*
 * Builds a discovery screen with three horizontal lists: famous runners, running teams and nearby
 * team activities, each with a link to a full screen. onActivityCreated creates a NearbyPresenter
 * with this fragment and an API client. The fragment stores whatever object setPresenter hands it
 * and calls loadRunners, loadTeams and loadActions on it. Results come back as callbacks:
 * setRunnerAdapter and setTeamAdapter install ready-made adapters, showActions builds its own
 * adapter from raw entities, and onResponse2 or finishRefresh ends the pull-to-refresh. The
 * inflated root view is cached in rootView and handed back on later onCreateView calls.
 */
package com.alrevo.run.find.ui.action

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.alrevo.run.R
import com.alrevo.run.callback.NearbyActionContract
import com.alrevo.run.find.activity.NearbyActionActivity
import com.alrevo.run.find.model.bean.NearbyActionEntity
import com.alrevo.run.find.ui.adapter.NearbyActionAdapter
import com.alrevo.run.mine.activity.UserInfoActivity
import com.alrevo.run.model.Resp
import com.alrevo.run.presenter.NearbyPresenter
import com.alrevo.run.team.activity.TeamActionPreViewActivity
import com.alrevo.run.ui.activity.NearbyMoreActivity
import com.alrevo.run.ui.activity.NearbyTeamMoreActivity
import com.alrevo.run.ui.activity.TeamDetailsActivityNew
import kotlinx.android.synthetic.main.fragment_discovery_nearby.*

class NearbyFragment : LazyLoadFragment(),NearbyActionContract.Presenter {
    override fun finishRefresh() {
        sfl_refresh.finishRefresh()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated only when rootView is unset; otherwise the same view instance is
        // returned instead of a new one.
        if (rootView == null)
            rootView = LayoutInflater.from(context).inflate(R.layout.fragment_discovery_nearby, container, false)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val apiService = apiClient()
        // The created presenter is not kept here. The presenter field is filled only through
        // setPresenter, which must happen before loadData or a pull-to-refresh, or the lateinit
        // access throws.
        NearbyPresenter(this, apiService)
        setupListeners()
        val nearbyFamousDsc = requireView().findViewById<TextView>(R.id.tv_nearby_famous_dsc)
        val famousDscPaint = nearbyFamousDsc.paint
        // The three section headings are bolded through their Paint rather than through a bold
        // typeface.
        famousDscPaint.isFakeBoldText= true

        val nearbyActionTitle = requireView().findViewById<TextView>(R.id.nearby_action_title)
        val actionTitlePaint = nearbyActionTitle.paint
        actionTitlePaint.isFakeBoldText= true


        val nearbyTeamDsc = requireView().findViewById<TextView>(R.id.tv_nearby_run_team)
        val teamDscPaint = nearbyTeamDsc.paint
        teamDscPaint.isFakeBoldText= true
    }

    override fun loadData(reload: Boolean) {
        // With reload false the call does nothing. For example, if runners and teams are shown but
        // the activity list is empty, only loadActions runs.
        if (reload) {
            // Only request the sections that have nothing to show yet
            val adapter = view?.findViewById<RecyclerView>(R.id.rlv_nearby_famous_runner)?.adapter
            // A RecyclerView with no adapter yet counts the same as an empty one, so this section
            // is requested before setTeamAdapter or setRunnerAdapter has ever run.
            if (adapter == null || adapter.itemCount == 0) {
                presenter.loadRunners()
            }
            val adapter2 = view?.findViewById<RecyclerView>(R.id.rlv_nearby_run_team)?.adapter
            if (adapter2 == null || adapter2.itemCount == 0) {
                presenter.loadTeams()
            }

            val adapter3 = view?.findViewById<RecyclerView>(R.id.action_nearby_rv)?.adapter
            if (adapter3 == null || adapter3.itemCount == 0){
                presenter.loadActions()
            }
        }
    }

    private fun setupListeners() {
        requireView().findViewById<TextView>(R.id.tv_nearby_famous_more).setOnClickListener {
            startActivity(Intent(context, NearbyMoreActivity::class.java).putExtra("first_value", true))
        }
        requireView().findViewById<TextView>(R.id.nearby_action_more).setOnClickListener {
            startActivity(Intent(context, NearbyActionActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.tv_nearby_team_more).setOnClickListener {
            startActivity(Intent(context, NearbyTeamMoreActivity::class.java).putExtra("first_value", true))
        }
        // A manual pull reloads all three sections regardless of what they already show, unlike
        // loadData.
        requireView().findViewById<SmartRefreshLayout>(R.id.sfl_refresh).setOnRefreshListener( OnRefreshListener {
            presenter.loadRunners()
            presenter.loadTeams()
            presenter.loadActions()
        })
    }

    override fun setTeamAdapter(adapter: RecyclerView.Adapter<*>) {
        val rlvNearbyRunTeam = requireView().findViewById<RecyclerView>(R.id.rlv_nearby_run_team)
        // Each call builds a new horizontal layout manager and swaps in the whole adapter rather
        // than updating the old one.
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rlvNearbyRunTeam.layoutManager = layoutManager
        rlvNearbyRunTeam.adapter = adapter
    }

    // Fills the famous-runner list, with the same replace-everything behaviour as setTeamAdapter.
    override fun setRunnerAdapter(adapter: RecyclerView.Adapter<*>) {
        val rlvNearbyFamousRunner = requireView().findViewById<RecyclerView>(R.id.rlv_nearby_famous_runner)
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rlvNearbyFamousRunner.layoutManager = layoutManager
        rlvNearbyFamousRunner.adapter = adapter
    }

    // Declared as NearbyActionContract.View2 and filled only by setPresenter.
    private lateinit var presenter: NearbyActionContract.View2

    override fun setPresenter(presenter: NearbyActionContract.View2) {
        this.presenter = presenter
    }

    // Both error and warning callbacks leave the screen unchanged.
    override fun onError2(code: Int, message: String) {
    }

    override fun onWarning(code: Int, message: String) {
    }

    override fun onResponse2(code: Int, resp: Resp<*>?) {
        // Only code -5 is handled, ending the pull-to-refresh; any other code is ignored.
        when (code) {
            -5 -> {
                // 刷新
                sfl_refresh.finishRefresh()
            }
        }
    }

    override fun openUser(userId: Int) {
        startActivity(Intent(context, UserInfoActivity::class.java).putExtra("user_id", userId))
    }

    override fun openTeam(team_type: Int, team_id: Int) {
        // The team id and type reach TeamDetailsActivityNew as the extras team_id and team_type.
        val intent = Intent(context, TeamDetailsActivityNew::class.java)
        intent.putExtra("team_id", team_id)
        intent.putExtra("team_type", team_type)
        startActivity(intent)
    }

    override fun showActions(data: ArrayList<NearbyActionEntity>?) {
        // A null or empty list hides both the section header and the list. Otherwise both are
        // shown and a new adapter replaces any previous one.
        if (data!=null&&data.isNotEmpty()){
            requireView().findViewById<LinearLayout>(R.id.nearby_action).visibility= View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.action_nearby_rv).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.action_nearby_rv).layoutManager = LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false)
            requireView().findViewById<RecyclerView>(R.id.action_nearby_rv).adapter =
                    NearbyActionAdapter(context!!,data){
                        // Tapping an activity opens its preview with team_role fixed at 0, plus
                        // the team and activity ids.
                        startActivity(Intent(context, TeamActionPreViewActivity::class.java)
                                .putExtra("team_id", it.team_id)
                                .putExtra("team_role", 0)
                                .putExtra("team_action_id", it.team_activity_id)
                        )
                    }
            // Binds the same click target that setupListeners already bound, pointing to the same
            // screen.
            requireView().findViewById<TextView>(R.id.nearby_action_more).setOnClickListener {
                startActivity(Intent(context, NearbyActionActivity::class.java))
            }
        }else{
            requireView().findViewById<LinearLayout>(R.id.nearby_action).visibility= View.GONE
            requireView().findViewById<RecyclerView>(R.id.action_nearby_rv).visibility = View.GONE
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
