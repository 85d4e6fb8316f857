/*
 * Shows a team's notices in a paged, pull-to-refresh list, and reloads the list when the detail or
 * publish screens it opens return OK. onCreateView reads the team details from the arguments,
 * wires the refresh and load-more listeners, and asks the presenter for page 1. The presenter
 * answers through showNotices, showNetError or showResponse. All these paths share the page
 * counter: refreshes and returned results reset it to 1, load more increments it, and a net-error
 * retry reuses it. setPresenter has to run before the view is created, because every request goes
 * through presenter?. and is skipped while the presenter is null.
 */
package com.alrevo.run.team.view.action

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.model.TeamNotice
import com.alrevo.run.team.activity.NoticeDetailActivity
import com.alrevo.run.team.activity.PublishNoticeActivity
import com.alrevo.run.team.contract.TeamNoticeContract
import com.alrevo.run.team.photo.ImageCaptureFragment
import com.alrevo.run.team.view.adapter.TeamNoticeAdapter
import kotlinx.android.synthetic.main.fragment_team_notice.*

class TeamNoticeFragment private constructor() :ImageCaptureFragment(),TeamNoticeContract.View2, TeamNoticeAdapter.NoticeClickListener {


    // Null until setPresenter is called, so any load requested before then is silently dropped.
    private var presenter:TeamNoticeContract.Presenter?=null
        private var recyclerView: RecyclerView? = null
    private var refreshLayout: SmartRefreshLayout? = null
    // Replaced in onCreateView by the "detail" argument; every request sends its id converted with
    // toInt().
    private var details:Team.Details = Team.Details()
    private val adapter = TeamNoticeAdapter()
    // The 1-based page of the last request; after a refresh and two load-mores it is 3.
    private var page:Int = 1
    // This tag and loadMoreType are sent to the presenter and come back in showNotices, where they
    // choose between replacing the list and appending to it.
    private val refreshType=1
    private val loadMoreType=2
    // A response with fewer items than this ends paging; with 7 items, for example, the refresh
    // layout is finished with no more data.
    private val pageSize=10
    override fun setPresenter(presenter: TeamNoticeContract.Presenter) {
        this.presenter = presenter

    }

    // One shared instance until that fragment is destroyed, created under a lock on first call;
    // every caller meanwhile gets the same fragment.
    companion object {
        private var instance :TeamNoticeFragment ?=null
        fun getInstance():TeamNoticeFragment{
            if (instance==null){
                synchronized(TeamNoticeFragment::class.java) {
                    if (instance==null){
                        instance = TeamNoticeFragment()
                    }
                }
            }
            return instance!!
        }
    }
    override fun onCreateView(
            inflater: LayoutInflater?,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val root = inflater?.inflate(R.layout.fragment_team_notice, container, false)
        // The cast throws if "detail" is missing or is not a Team.Details.
        details =  arguments.getSerializable("detail") as Team.Details
        recyclerView = root?.findViewById(R.id.rv_notices)
        refreshLayout = root?.findViewById(R.id.refresh_layout)
        recyclerView?.layoutManager = LinearLayoutManager(activity)
        recyclerView?.adapter = adapter
        adapter.setListener(this)
        refreshLayout?.setOnRefreshListener {
            page = 1
            presenter?.loadNotices(details.id.toInt(), page, pageSize,refreshType)
        }
        refreshLayout?.setOnLoadMoreListener{
            // Incremented before the request, so after a failed load-more the page points at the
            // unreceived page, which the net-error retry then requests again.
            page++
            presenter?.loadNotices(details.id.toInt(), page, pageSize,loadMoreType)
        }
        page=1
        presenter?.loadNotices(details.id.toInt(),page, pageSize,refreshType)

        return root
    }
    override fun showNotices(resp: Resp<OfficialEventList<TeamNotice>>?, requestType: Int) {
        // Results can arrive after the activity is finishing or the view is gone; views are then
        // left untouched.
        if (activity !=null && !activity!!.isFinishing && view != null) {
            fragment_team_notice_content.visibility= View.VISIBLE
            fragment_team_notice_empty.visibility= View.GONE
            ll_net_error.visibility= View.GONE
            // A refresh replaces the adapter's notices; every other request type appends to them.
            if (requestType==refreshType) {
                if (resp?.data?.list != null && !(resp?.data?.list as ArrayList<TeamNotice>).isEmpty()){
                    // A full page of 10 or more keeps load-more enabled; a shorter page marks the
                    // end of the data.
                    if ((resp?.data?.list as ArrayList<TeamNotice>).size >= pageSize){
                        adapter.setNotices(resp?.data?.list as ArrayList<TeamNotice>)
                        refreshLayout?.finishRefresh()
                    }else{
                        adapter.setNotices(resp?.data?.list as ArrayList<TeamNotice>)
                        refreshLayout?.finishRefreshWithNoMoreData()
                    }
                }else {
                    // A null or empty refresh result hides the list and shows the empty view
                    // instead.
                    fragment_team_notice_content.visibility= View.GONE
                    fragment_team_notice_empty.visibility= View.VISIBLE
                    refreshLayout?.finishRefreshWithNoMoreData()
                    adapter.notifyDataSetChanged()
                }

            } else{
                if (resp?.data?.list != null && !(resp?.data?.list as ArrayList<TeamNotice>).isEmpty()){
                    if ((resp?.data?.list as ArrayList<TeamNotice>).size >= pageSize){
                        adapter.addNotices(resp?.data?.list as ArrayList<TeamNotice>)
                        refreshLayout?.finishLoadMore()
                    }else{
                        adapter.addNotices(resp?.data?.list as ArrayList<TeamNotice>)
                        refreshLayout?.finishLoadMoreWithNoMoreData()
                    }
                }else{
                    // An empty load-more page only stops paging; the list is unchanged and page
                    // keeps its incremented value.
                    refreshLayout?.finishLoadMoreWithNoMoreData()
                }

            }
        }
    }

    override fun showNetError() {
        // Unlike showNotices, this does not check that the view still exists.
        if (activity !=null && !activity!!.isFinishing) {
            fragment_team_notice_content.visibility= View.GONE
            fragment_team_notice_empty.visibility= View.GONE
            ll_net_error.visibility= View.VISIBLE
            // Retry sends the current page number; page 1 as a refresh, later pages as a load more.
            refresh.setOnClickListener { presenter?.loadNotices(details.id.toInt(),page, pageSize,if (page > 1) loadMoreType else refreshType) }
        }
    }

    override fun showResponse(resp: Resp<*>) {
        if (activity !=null && !activity!!.isFinishing) {

            (activity as BaseActivity)?.handleApiError(resp)
        }
    }

    override fun onNoticeClick(view: View, position: TeamNotice) {

        // The parameter named position is the clicked notice itself, sent as "notice_detail";
        // request code 905 is matched in onActivityResult.
        startActivityForResult(Intent(activity, NoticeDetailActivity::class.java).putExtra("notice_detail", position).putExtra("detail",details),905)
    }

    override fun onDestroy() {
        super.onDestroy()
        page=1
        // Clears the shared instance only when it is this fragment, so a newer instance is kept.
        if (instance === this) instance = null

    }


    override fun onStart() {
        super.onStart()

    }

    override fun onResume() {
        super.onResume()

    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An OK result from publishing (902) or from the detail screen (905) reloads from page 1
        // as a refresh; any other result leaves the list as it is.
        if (requestCode == 902 && resultCode == Activity.RESULT_OK) {
            page = 1
            presenter?.loadNotices(details.id.toInt(),page, pageSize,refreshType)
        } else if (requestCode == 905 && resultCode == Activity.RESULT_OK) {
            page = 1
            presenter?.loadNotices(details.id.toInt(),page, pageSize,refreshType)
        }
    }
    fun publishNotice(){
        // Opens the publish screen for this team; its result arrives with code 902.
        startActivityForResult(Intent(activity, PublishNoticeActivity::class.java).putExtra("detail",details), 902)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }




}
