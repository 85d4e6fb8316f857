/*
 * Shows a team's actions as a list that loads ten at a time, opening a preview screen when an item
 * is tapped. onCreateView reads the team id and role, wires the list and the refresh and load-more
 * listeners, and registers for EventBus events. Each request passes a page number and a type. The
 * result comes back through showActionDownloads, which uses the type to replace or append items.
 * Failures come back through showNetError or showResponse. Every subscribed event reloads page 1,
 * and onResume loads page 1 only while the list is still empty.
 */
package com.alrevo.run.team.view.action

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
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.TeamActionDownload
import com.alrevo.run.team.activity.TeamActionPreViewActivity
import com.alrevo.run.team.activity.component.TeamActionFragmentComponent
import com.alrevo.run.team.activity.factory.TeamActionDownloadModule
import com.alrevo.run.team.contract.TeamActionDownloadContract
import com.alrevo.run.team.model.event.DelAction
import com.alrevo.run.team.model.event.PublishFromEdit
import com.alrevo.run.team.model.event.PublishFromPreview
import com.alrevo.run.team.model.event.ShutAction
import com.alrevo.run.team.model.event.TeamActionRegistrationMessage
import com.alrevo.run.team.photo.ImageCaptureFragment
import com.alrevo.run.team.presenter.OfficialActionPresenter
import com.alrevo.run.team.view.adapter.TeamActionAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TeamActionFragment : ImageCaptureFragment(), TeamActionDownloadContract.View2 {

    /**
     * The cast throws ClassCastException if any other Presenter implementation is passed.
     */
    override fun setPresenter(presenter: TeamActionDownloadContract.Presenter) {
        this.mPresenter = presenter as OfficialActionPresenter
    }

    /**
     * Every load path reads this lateinit field, so it must be assigned before the first refresh,
     * load-more or onResume.
     */
    lateinit var mPresenter: OfficialActionPresenter

    private var adapter: TeamActionAdapter? = null
    private var teamId: Int = 0
    private var teamRole: Int = 0
    private var recyclerView: RecyclerView? = null
    private var refreshLayout: SmartRefreshLayout? = null
    /**
     * One-based page counter: loadFirstPage resets it to 1, and load-more increments it before
     * requesting.
     */
    private var page = 1
    /**
     * Sent with each request and received back in showActionDownloads, where it chooses between
     * replacing the list and appending to it.
     */
    private val refreshType = 1
    private val loadMoreType = 2
    /**
     * Also the end-of-list test: a page with fewer items than this is taken as the last one.
     */
    private val pageSize = 10
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        TeamActionFragmentComponent.builder()
                .teamActionDownloadModule(TeamActionDownloadModule(this))
                .build().inject(this)

        // A missing key yields 0; a missing arguments Bundle throws at this call.
        teamId = arguments.getInt("team_id")
        teamRole = arguments.getInt("team_role")
        val view = inflater?.inflate(R.layout.fragment_team_action, container, false)
        recyclerView = view?.findViewById<RecyclerView>(R.id.recycler_view)
        refreshLayout = view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        view?.findViewById<View>(R.id.fragment_team_action_refresh)?.visibility = View.GONE // the layout's other list is TeamActionFragment2's
        // The tapped item's team_activity_id is forwarded along with this fragment's team id and
        // role.
        adapter = TeamActionAdapter(activity, { _: View, download: TeamActionDownload, _: Int ->
            val intent = Intent(activity, TeamActionPreViewActivity::class.java)
            intent.putExtra("team_action_id", download.team_activity_id)
            intent.putExtra("team_id", teamId)
            intent.putExtra("team_role", teamRole)
            startActivity(intent)
        }, null)
        recyclerView?.layoutManager = LinearLayoutManager(activity)
        recyclerView?.adapter = adapter

        refreshLayout?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                loadFirstPage()
            }
        })

        refreshLayout?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // The page advances before the request, so after a failed page 2 the retry in
                // showNetError asks for page 2 again as a load-more.
                page++
                mPresenter.loadTeamActions(teamId, page, pageSize, loadMoreType)
            }
        })


        // The guard skips registering a second time if the view is recreated while this instance
        // stays subscribed, since EventBus rejects duplicate registration.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Events can still arrive between onDestroyView and here; showActionDownloads returns
        // early when view is null.
        EventBus.getDefault().unregister(this)
        page = 1
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        // Coming back to a list that already has items keeps it as is; only an empty list is
        // fetched again.
        if (adapter!!.dataList.isEmpty()) loadFirstPage()
    }

    private fun loadFirstPage() {
        page = 1
        mPresenter.loadTeamActions(teamId, page, pageSize, refreshType)
    }

    override fun showActionDownloads(list: OfficialEventList<TeamActionDownload>?, type: Int) {
        // Results may arrive after the screen is gone, so nothing is touched without a live
        // activity and view.
        if (activity == null || activity!!.isFinishing || view == null) return
        view!!.findViewById<LinearLayout>(R.id.fragment_team_action_content).visibility = View.VISIBLE
        view!!.findViewById<LinearLayout>(R.id.fragment_team_action_empty).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.ll_net_error).visibility = View.GONE
        val data = list?.list

        if (type == refreshType) {
            if (data != null && data.isNotEmpty()) {
                // For example, a refresh returning 7 items replaces the list and disables
                // load-more, while 10 items leaves load-more enabled.
                if (data.size < pageSize) {
                    adapter?.setData(data as ArrayList<TeamActionDownload>)
                    refreshLayout?.finishRefreshWithNoMoreData()
                } else {
                    adapter?.setData(data as ArrayList<TeamActionDownload>)
                    refreshLayout?.finishRefresh()
                }
            } else {
                // An empty or null first page swaps the content panel for the empty panel.
                view!!.findViewById<LinearLayout>(R.id.fragment_team_action_content).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.fragment_team_action_empty).visibility = View.VISIBLE
                refreshLayout?.finishRefreshWithNoMoreData()
            }
        } else {
            if (data != null && data.isNotEmpty()) {
                if (data.size < pageSize) {
                    adapter?.addData(data as ArrayList<TeamActionDownload>)
                    refreshLayout?.finishLoadMoreWithNoMoreData()
                } else {
                    adapter?.addData(data as ArrayList<TeamActionDownload>)
                    refreshLayout?.finishLoadMore()
                }
            } else {
                // An empty or null later page only ends loading; the items already shown are kept.
                refreshLayout?.finishLoadMoreWithNoMoreData()
            }
        }
    }

    override fun showNetError() {
        if (activity == null || activity!!.isFinishing) return
        // Stops whichever of the refresh or load-more indicators is running.
        refreshLayout?.closeHeaderOrFooter()
        view!!.findViewById<LinearLayout>(R.id.fragment_team_action_content).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.fragment_team_action_empty).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.ll_net_error).visibility = View.VISIBLE
        // The retry asks again for the current page: page 1 replaces the list, a later page is appended.
        view!!.findViewById<TextView>(R.id.refresh).setOnClickListener {
            mPresenter.loadTeamActions(teamId, page, pageSize, if (page == 1) refreshType else loadMoreType)
        }
    }

    override fun showResponse(body: Resp<*>) {
        if (activity == null || activity!!.isFinishing) return
        (activity as BaseActivity).handleApiError(body)
        refreshLayout?.closeHeaderOrFooter()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun publishFromPreview(publishMessage: PublishFromPreview) {
        loadFirstPage()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun publishFromEdit(publishFromEdit: PublishFromEdit) {
        loadFirstPage()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun delAction(delAction: DelAction) {
        loadFirstPage()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun shutAction(shutAction: ShutAction) {
        loadFirstPage()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun registrationAction(registrationAction: TeamActionRegistrationMessage) {
        loadFirstPage()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
