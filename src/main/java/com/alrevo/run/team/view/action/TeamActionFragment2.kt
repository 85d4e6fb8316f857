/*
 * Shows a team's custom activity records as a paged list with pull-to-refresh and pull-up loading,
 * and opens a preview screen when a row is tapped. onCreateView injects the presenter, reads the
 * team id and role from the arguments, wires the adapter and both refresh listeners, and registers
 * with EventBus. Pages are requested through mPresenter.loadCustomActions, and the presenter
 * answers through showActionHistory, showNetError or showResponse. The mode flag sent with each
 * request decides whether the returned page replaces or extends the adapter's list, and pageIndex
 * is the page cursor that refresh resets and load-more advances. Registration, deletion and
 * shutdown events posted elsewhere all trigger a reload from page 1.
 */
package com.alrevo.run.team.view.action

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.TeamActionDownload
import com.alrevo.run.team.activity.TeamActionPreViewActivity
import com.alrevo.run.team.activity.component.TeamActionFragment2Component
import com.alrevo.run.team.activity.factory.TeamActionHistoryModule
import com.alrevo.run.team.contract.TeamActionHistoryContract
import com.alrevo.run.team.model.event.DelAction
import com.alrevo.run.team.model.event.ShutAction
import com.alrevo.run.team.model.event.TeamActionRegistrationMessage
import com.alrevo.run.team.photo.ImageCaptureFragment
import com.alrevo.run.team.presenter.CustomActionPresenter
import com.alrevo.run.team.view.adapter.TeamActionAdapter

import kotlinx.android.synthetic.main.fragment_team_action.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *
 * Function: 活动记录
 */
class TeamActionFragment2 : ImageCaptureFragment(), TeamActionHistoryContract.View2 {
    override fun setPresenter(presenter: TeamActionHistoryContract.Presenter) {
        // The cast means only a CustomActionPresenter can be supplied; any other Presenter
        // implementation throws ClassCastException here.
        this.mPresenter = presenter as CustomActionPresenter
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Injection happens before any listener is attached, so the refresh callbacks that read
        // the lateinit mPresenter can only fire after this line.
        TeamActionFragment2Component.builder().teamActionHistoryModule(TeamActionHistoryModule(this)).build().inject(this)
        val root = inflater?.inflate(R.layout.fragment_team_action, container, false)
        // The arguments bundle must be non-null, and getInt yields 0 for a missing key.
        teamId = arguments.getInt("team_id")
        teamRole = arguments.getInt("team_role")
        recyclerView = root?.findViewById(R.id.fragment_team_action_rv) as RecyclerView?
        refreshLayout = root?.findViewById(R.id.fragment_team_action_refresh) as SmartRefreshLayout?
        root?.findViewById<View>(R.id.refresh_layout)?.visibility = View.GONE // the layout's other list is TeamActionFragment's
        // The row-click lambda ignores the view and the position; it forwards the tapped item's
        // team_activity_id, together with this fragment's team id and role, to the preview screen.
        adapter = TeamActionAdapter(activity, { v, teamActionDownload, position ->
            val intent = Intent(activity, TeamActionPreViewActivity::class.java)
            intent.putExtra("team_action_id", teamActionDownload.team_activity_id)
            intent.putExtra("team_id", teamId)
            intent.putExtra("team_role", teamRole)
            startActivity(intent)
        }, null)

        recyclerView?.layoutManager = LinearLayoutManager(activity)
        recyclerView?.adapter = adapter

        //下拉刷新
        refreshLayout?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshlayout: com.scwang.smart.refresh.layout.api.RefreshLayout) {
                refreshList()
            }
        })

        //上拉加载更多
        refreshLayout?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshlayout: com.scwang.smart.refresh.layout.api.RefreshLayout) {
                // pageIndex advances before the request, so after page 1 a pull-up asks for page
                // 2; if that request fails the index stays at 2, which the retry in showNetError
                // relies on.
                pageIndex += 1
                mPresenter.loadCustomActions(teamId, pageIndex, pageSize, loadMoreMode)
            }
        })

        // The isRegistered check stops a repeated onCreateView from registering the same
        // subscriber twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        return root
    }

    lateinit var mPresenter: CustomActionPresenter

    private var adapter: TeamActionAdapter? = null

    /**
     * Page cursor: 1 means the list holds only the first page.
     */
    private var pageIndex = 1
    /**
     * These flags travel through the presenter and come back as the mode argument of
     * showActionHistory.
     */
    private val refreshMode = 1
    private val loadMoreMode = 2
    private val pageSize = 10

    private var teamId = 0
    private var teamRole = 0
    private var recyclerView: RecyclerView? = null
    private var refreshLayout: SmartRefreshLayout? = null

    //注册成功之后 刷新数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun registrationAction(teamActionRegistrationMessage: TeamActionRegistrationMessage) {
        refreshList()
    }

    //删除活动之后刷新数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun delAction(delAction: DelAction) {
        refreshList()
    }

    //关闭活动之后 刷新数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun shutAction(shutAction: ShutAction) {
        refreshList()
    }



    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreateView, so no events reach this fragment after it
        // is destroyed.
        EventBus.getDefault().unregister(this)
        pageIndex = 1
    }


    override fun onStart() {
        super.onStart()
    }


    override fun onResume() {
        super.onResume()
        // Only an empty adapter triggers an automatic load, so returning to this fragment keeps
        // the pages already loaded instead of fetching them again.
        if (adapter!!.dataList.isEmpty()) refreshList()
    }

    private fun refreshList() {
        // Resetting to 1 means the next load-more continues from page 2, however far the list had
        // been paged before.
        pageIndex = 1
        mPresenter.loadCustomActions(teamId, pageIndex, pageSize, refreshMode)
    }

    override fun showActionHistory(body: Resp<OfficialEventList<TeamActionDownload>>, mode: Int) {
        activity?.let {
            // This return exits showActionHistory entirely when the host activity is finishing,
            // before any view is touched.
            if (activity!!.isFinishing) return
            fragment_team_action_content.visibility = View.VISIBLE
            fragment_team_action_empty.visibility = View.GONE
            ll_net_error.visibility = View.GONE
            if (mode == refreshMode) {
                val dataList: List<TeamActionDownload>? = body.data?.list
                if (!dataList.isNullOrEmpty()) {
                    // A page shorter than pageSize is treated as the last one. With pageSize 10, a
                    // page of 7 items ends paging, while exactly 10 items leave load-more enabled,
                    // so a final full page costs one more request that comes back empty.
                    if (dataList.size < pageSize) {
                        //没更多数据了
                        adapter?.setData(dataList as ArrayList<TeamActionDownload>)
                        refreshLayout?.finishRefreshWithNoMoreData()
                    } else {
                        //还有更多数据
                        adapter?.setData(dataList as java.util.ArrayList<TeamActionDownload>)
                        refreshLayout?.finishRefresh()
                    }
                } else {
                    //空数据
                    fragment_team_action_content.visibility = View.GONE
                    fragment_team_action_empty.visibility = View.VISIBLE
                    refreshLayout?.finishRefreshWithNoMoreData()
                }
            } else {
                val dataList: List<TeamActionDownload>? = body.data?.list
                // On load-more, an empty page keeps the rows already shown and only stops further
                // loading.
                if (!dataList.isNullOrEmpty()) {
                    if (dataList.size < pageSize) {
                        //没更多数据了
                        adapter?.addData(dataList as ArrayList<TeamActionDownload>)
                        refreshLayout?.finishLoadMoreWithNoMoreData()
                    } else {
                        //还有更多数据
                        adapter?.addData(dataList as java.util.ArrayList<TeamActionDownload>)
                        refreshLayout?.finishLoadMore()
                    }
                } else {
                    //空数据
                    refreshLayout?.finishLoadMoreWithNoMoreData()
                }
            }

        }

    }

    override fun showNetError() {
        activity?.let {
            if (activity!!.isFinishing) return@let
            // This stops whichever refresh or load animation is running, because a failed request
            // never reaches showActionHistory to finish it.
            refreshLayout?.closeHeaderOrFooter()
            fragment_team_action_content.visibility = View.GONE
            fragment_team_action_empty.visibility = View.GONE
            ll_net_error.visibility = View.VISIBLE
            refresh.setOnClickListener {
                // The retry asks again for the current pageIndex, replacing the list for page 1
                // and appending for a later page.
                mPresenter.loadCustomActions(teamId, pageIndex, pageSize, if (pageIndex == 1) refreshMode else loadMoreMode)
            }
        }

    }

    override fun showResponse(body: Resp<*>) {
        activity?.let {
            if (activity!!.isFinishing) return@let
            (it as BaseActivity).handleApiError(body)
            refreshLayout?.closeHeaderOrFooter()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }


}
