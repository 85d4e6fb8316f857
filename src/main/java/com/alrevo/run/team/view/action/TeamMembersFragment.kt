/*
 * Shows a paged, searchable list of team members inside SelectManagerActivity and lets the user
 * pick one as admin. Queries go to a TeamManagerPageContract.Presenter with the fields pageNo,
 * keyword, roleType and pageSize. The presenter answers through showManagers or
 * showManagersLoadFailed. Search, pull-to-refresh, load-more and those callbacks all share pageNo:
 * the callbacks use it to choose between replacing and appending rows. setPresenter must run
 * before onActivityCreated starts the first load, or that query is silently skipped.
 */
package com.alrevo.run.team.view.action

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.alrevo.run.R
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.team.activity.SelectManagerActivity
import com.alrevo.run.team.contract.TeamManagerPageContract
import com.alrevo.run.team.model.http.Manager
import com.alrevo.run.team.photo.ImageCaptureFragment
import com.alrevo.run.team.view.adapter.TeamMemberAdapter
import com.alrevo.run.util.CommonUtils

class TeamMembersFragment : ImageCaptureFragment(), TeamManagerPageContract.View2 {
    override fun setPresenter(presenter: TeamManagerPageContract.Presenter) {
        this.presenter = presenter
    }

    override fun showManagers(resp: Resp<OfficialEventList<Manager>>) {
        // The return fires when the activity is null or finishing, so callbacks arriving after it
        // is gone change nothing.
        if (activity?.isFinishing != false) return
        activity?.showProgress(false)
        // hasNextPage picks the normal finish or the no-more-data finish, and pageNo picks header
        // or footer; a second page without a next page calls finishLoadMoreWithNoMoreData.
        if (resp.data!!.isHasNextPage) {
            if (pageNo == 1) refreshLayout?.finishRefresh() else refreshLayout?.finishLoadMore()
        } else {
            if (pageNo == 1) refreshLayout?.finishRefreshWithNoMoreData() else refreshLayout?.finishLoadMoreWithNoMoreData()
        }
        // Page 1 replaces the list and decides which of the empty, reload or list views is shown.
        // Later pages append and show the list.
        if (pageNo == 1) {
            // All three views are hidden first, so exactly one is made visible below.
            resetEmptyState()
            if(resp.data!!.list == null || resp.data!!.list.size == 0){
                val layout = view!!.findViewById(R.id.layout_empty_data) as LinearLayout
                layout.visibility = View.VISIBLE
            } else {
                refreshLayout?.visibility = View.VISIBLE
                adapter?.setData(resp.data!!.list)
            }

        } else {
            resetEmptyState()
            refreshLayout?.visibility = View.VISIBLE
            adapter?.addData(resp.data!!.list)
        }
    }

    override fun showManagersLoadFailed(resp: Resp<OfficialEventList<Manager>>?) {
        if (activity?.isFinishing != false) return

        activity?.showProgress(false)
        refreshLayout?.closeHeaderOrFooter()
        // Any failure hides the list and shows the reload view. The retry reuses the current
        // pageNo, so a failed load-more asks for the same page again.
        resetEmptyState()
        val layout = view!!.findViewById(R.id.ll_net_reload) as LinearLayout
        layout.visibility = View.VISIBLE
        val reload = view!!.findViewById(R.id.reload_refresh) as TextView
        reload.setOnClickListener {
            loadMembers()
        }
    }

    override fun finishWithResult() {
        activity?.setResult(200)
        activity?.finish()
    }

    override fun showAdminSetFailed(resp: Resp<Team.Evict>?) {
        // Falls back to a fixed message when the server message is null or empty.
        Toast.makeText(activity, if (resp?.msg.isNullOrEmpty()) "添加失败" else resp?.msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Hides the empty view, the reload view and the list; callers then reveal whichever one fits
     * the response.
     */
    private fun resetEmptyState() {
        val emptyLayout = view!!.findViewById(R.id.layout_empty_data) as LinearLayout
        emptyLayout.visibility = View.GONE
        val layout = view!!.findViewById(R.id.ll_net_reload) as LinearLayout
        layout.visibility = View.GONE
        refreshLayout?.visibility = View.GONE
    }

    private var adapter: TeamMemberAdapter? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        CommonUtils.logMessage("onCreateView", this.className)
        this.activity = this.getActivity() as SelectManagerActivity?
        val view: View? = inflater?.inflate(R.layout.fragment_team_members, container, false)
        val editText = view?.findViewById(R.id.et_search_team_member) as EditText?
        editText?.setOnEditorActionListener { v, actionId, event ->
            CommonUtils.logMessage("editText setOnEditorAction", this.className)
            // A new search restarts at page 1 with the trimmed text. Returning true consumes the
            // editor action.
            pageNo = 1
            keyword = v?.text.toString().trim()
            loadMembers()
            true
        }
        recyclerView = view?.findViewById(R.id.recycler_view) as RecyclerView?
        refreshLayout = view?.findViewById(R.id.refresh) as SmartRefreshLayout?

        val activity = activity

        // A row click sends that member's user_id to setAdmin; success and failure come back
        // through finishWithResult and showAdminSetFailed.
        this.adapter = TeamMemberAdapter(activity!!) {
            CommonUtils.logMessage("select item click,mPresenter = null :${presenter == null},mActivity =null : ${this.activity == null}", className)
            presenter?.setAdmin(it.user_id)
        }

        recyclerView?.layoutManager = LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false)
        recyclerView?.adapter = adapter
        // pull to refresh: reload from the first page
        refreshLayout?.setOnRefreshListener(OnRefreshListener {
            pageNo = 1
            loadMembers()
        })
        // load more: fetch the next page
        refreshLayout?.setOnLoadMoreListener(OnLoadMoreListener {
            // pageNo is raised before the query, so showManagers sees a value above 1 and appends.
            pageNo++
            loadMembers()
        })
        return view
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        CommonUtils.logMessage("onActivityCreated", this.className)

        // The first load happens here, after onCreateView has set the activity, adapter and
        // refresh layout that loadMembers and the callbacks use.
        loadMembers()

    }

    private fun loadMembers() {
        activity?.showProgress(true, false)
        // The activity is forced non-null here, so a load after the activity reference is lost
        // throws instead of querying.
        presenter?.queryManagerPage(activity!!.getTeamId(), roleType, keyword, pageNo, pageSize)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Resets paging and search so a recreated view starts at page 1 with no filter. The
        // presenter is dropped and must be set again before loads reach it.
        pageNo = 1
        keyword = ""
        this.presenter = null
    }

    private var presenter: TeamManagerPageContract.Presenter? = null
    private var activity: SelectManagerActivity? = null
    private var recyclerView: RecyclerView? = null
    private var refreshLayout: SmartRefreshLayout? = null


    private var pageNo = 1
    /**
     * roleType and pageSize are fixed and sent unchanged with every query.
     */
    private val roleType = 1
    private val pageSize = 15
    private var keyword = ""


}
