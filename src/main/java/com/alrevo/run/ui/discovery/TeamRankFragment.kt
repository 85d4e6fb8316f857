/*
 * Shows a paged ranking list for one team, loaded through an injected presenter that calls back
 * into the view methods below. onCreateView injects the presenter, reads the team and rank type
 * from the arguments, wires the list and the refresh layout, and requests page 1 in refresh mode.
 * Each request passes the team id, type, pageIndex, page size and a mode, and the mode that comes
 * back in showTeamRank decides whether rows replace or extend the adapter. pageIndex is shared by
 * the refresh, load-more and retry paths, and showError rolls it back after an API error.
 */
package com.alrevo.run.ui.discovery

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.alrevo.run.R
import com.alrevo.run.adapter.TeamRankAdapter
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.base.BaseFragment
import com.alrevo.run.find.activity.component.TeamRankFragmentComponentImpl
import com.alrevo.run.find.activity.factory.TeamRankModule
import com.alrevo.run.find.contract.TeamRankContract
import com.alrevo.run.find.model.bean.TeamRank
import com.alrevo.run.find.presenter.TeamRankPresenter
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.util.NetErrorController

import javax.inject.Inject

class TeamRankFragment : BaseFragment(), TeamRankContract.TeamRankView {

    @Inject
    lateinit var mPresenter: TeamRankPresenter

    /**
     * Rank type read from the "TYPE" argument, 0 when absent, and forwarded unchanged with every
     * request.
     */
    private var teamType: Int = 0
    private lateinit var teamRankAdapter: TeamRankAdapter
    private lateinit var mTeamData: Team.Details
    private var recyclerView: RecyclerView? = null
    private lateinit var mLoadFailure: NetErrorController
    private var refreshLayout: SmartRefreshLayout? = null
    /**
     * One-based page number of the most recent request; pull-to-refresh resets it to 1 and
     * load-more increments it before asking.
     */
    private var pageIndex = 1

    /**
     * Mode tags passed to the presenter and handed back in showTeamRank; only refreshMode is
     * tested there, so any other value is handled as a load-more.
     */
    private val refreshMode = 1
    private val loadMoreMode = 2
    /**
     * A page with fewer rows than this is taken as the last one; for example 13 rows end paging,
     * while exactly 20 rows keep load-more enabled.
     */
    private val pageSize=20

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Injection must run before any call on mPresenter, and the first such call comes later in
        // this same method.
        TeamRankFragmentComponentImpl
                .builder().setModule(TeamRankModule(this)).build().inject(this)
        teamType = arguments.getInt("TYPE",0)
        // The caller must supply a serializable Team.Details under "detail"; a missing value fails
        // the non-null cast and stops creation.
        mTeamData = arguments.getSerializable("detail") as Team.Details

        val view = LayoutInflater.from(context).inflate(R.layout.fragment_team_rank, container, false)
        val contentLayout = view.findViewById<View>(R.id.contentLayout) as LinearLayout
        val viewError = view.findViewById<View>(R.id.layout_error) as LinearLayout
        mLoadFailure = NetErrorController(viewError, contentLayout)
        // The controller starts in state 1 and stays there until the first response switches it to
        // -1 or 0.
        mLoadFailure.showState(1)
        recyclerView = view?.findViewById(R.id.fragment_team_rank_recyclerView)
        refreshLayout = view?.findViewById(R.id.fragment_team_rank_refreshLayout)

        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView?.layoutManager = layoutManager
        teamRankAdapter = TeamRankAdapter(context)
        recyclerView?.adapter = teamRankAdapter

        // pull to refresh: reload the first page
        refreshLayout?.setOnRefreshListener(OnRefreshListener {
            (activity as BaseActivity).showProgress(true)
            pageIndex = 1
            mPresenter.loadTeamRank(mTeamData.id.toInt(), teamType, pageIndex, pageSize, refreshMode)
        })
        // load more: fetch the next page
        refreshLayout?.setOnLoadMoreListener(OnLoadMoreListener {
            (activity as BaseActivity).showProgress(true)
            pageIndex++
            mPresenter.loadTeamRank(mTeamData.id.toInt(), teamType, pageIndex, pageSize, loadMoreMode)
        })
        (activity as BaseActivity).showProgress(true)
        pageIndex = 1
        mPresenter.loadTeamRank(mTeamData.id.toInt(), teamType, pageIndex, pageSize, refreshMode)

        return view
    }

    /**
     * Replaces the injected presenter; the cast requires the concrete TeamRankPresenter class.
     */
    override fun setPresenter(presenter: TeamRankContract.TeamRankPresenter) {
        mPresenter = presenter as TeamRankPresenter
    }

    override fun showTeamRank(data: TeamRank?, loadMode: Int) {
        // Responses that arrive after the activity is gone or finishing are dropped.
        if (activity != null && !activity.isFinishing) {
            (activity as BaseActivity).showProgress(false)
            // If the fragment view no longer exists, the rest of the update is skipped.
            val content = this.view?.findViewById<LinearLayout>(R.id.fragment_team_rank_content) ?: return
            content!!.visibility = View.VISIBLE
            mLoadFailure.showState(-1)

            // The loadMode value is compared with refreshMode, and any other value counts as a
            // load-more result. A refresh replaces the list, and a load-more appends to it.
            when (loadMode) {
                // When a refresh returns an empty or null list, the adapter is cleared.
                refreshMode -> if (data?.rank?.list == null || (data.rank.list as ArrayList<TeamRank.MemberRank>).isEmpty()) {
                    teamRankAdapter.replaceMembers(ArrayList<TeamRank.MemberRank>())
                    refreshLayout?.finishRefreshWithNoMoreData()
                } else  if ((data?.rank?.list as ArrayList<TeamRank.MemberRank>).size < pageSize) {
                    teamRankAdapter.replaceMembers(data?.rank?.list as ArrayList<TeamRank.MemberRank>)
                    refreshLayout?.finishRefreshWithNoMoreData()
                } else {
                    teamRankAdapter.replaceMembers(data?.rank?.list as ArrayList<TeamRank.MemberRank>)
                    refreshLayout?.finishRefresh()
                }
                else -> if (data?.rank?.list == null || (data.rank.list as ArrayList<TeamRank.MemberRank>).isEmpty()) {
                    refreshLayout?.finishLoadMoreWithNoMoreData()
                } else  if ((data?.rank?.list as ArrayList<TeamRank.MemberRank>).size < pageSize) {
                    teamRankAdapter.addMembers(data?.rank?.list as ArrayList<TeamRank.MemberRank>)
                    refreshLayout?.finishLoadMoreWithNoMoreData()
                } else {
                    teamRankAdapter.addMembers(data?.rank?.list as ArrayList<TeamRank.MemberRank>)
                    refreshLayout?.finishLoadMore()
                }
            }
            // A missing own-rank entry or a rank number of 0 gets a fixed message; otherwise the
            // number is placed inside the message.
            if (data?.my==null|| data.my.no==0){
                val myNoTv = this.view!!.findViewById<TextView>(R.id.fragment_team_rank_my)
                myNoTv.text = "暂无排名"
            }else{
                val myNoTv = this.view!!.findViewById<TextView>(R.id.fragment_team_rank_my)
                myNoTv.text ="你当前排名"+ data?.my?.no+"名"

            }
        }
    }

    /**
     * Hides the content, puts the controller in state 0 and binds the retry control; the retry
     * requests the current pageIndex, in refresh mode when it is 1 and in load-more mode
     * otherwise, so a failed page 3 is asked for as page 3 again.
     */
    override fun showLoadFailure() {
        if (activity != null && !activity!!.isFinishing) {
            (activity as BaseActivity).showProgress(false)
            refreshLayout?.closeHeaderOrFooter()
            val content = this.view?.findViewById<LinearLayout>(R.id.fragment_team_rank_content) ?: return
            content!!.visibility = View.GONE
            mLoadFailure.showState(0)
            this.view!!.findViewById<TextView>(R.id.refresh).setOnClickListener {
                mLoadFailure.showState(-1)
                if (pageIndex == 1) {
                    (activity as BaseActivity).showProgress(true)
                    mPresenter.loadTeamRank(mTeamData.id.toInt(), teamType, pageIndex, pageSize, refreshMode)
                } else {
                    (activity as BaseActivity).showProgress(true)
                    mPresenter.loadTeamRank(mTeamData.id.toInt(), teamType, pageIndex, pageSize, loadMoreMode)
                }

            }
        }
    }

    override fun showError(errorResp: Resp<*>) {
        if (activity != null && !activity!!.isFinishing) {
            (activity as BaseActivity).showProgress(false)
            (activity as BaseActivity).handleApiError(errorResp)
            // Undoes the load-more increment so the next load-more asks for the same page; at page
            // 1 nothing changes, and a page of 3 becomes 2.
            if (pageIndex > 1) pageIndex--
            refreshLayout?.closeHeaderOrFooter()
            val content = this.view?.findViewById<LinearLayout>(R.id.fragment_team_rank_content)
            if (content != null) {
                content.visibility = View.VISIBLE
            }
            // Unlike showLoadFailure, an API error keeps the content visible and returns the
            // controller to state -1, as after a success.
            mLoadFailure.showState(-1)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
