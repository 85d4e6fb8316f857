/*
 * Shows a team's activities in a paged list with pull-to-refresh and load-more, and opens a
 * captain or preview screen for a tapped item depending on the team role. onCreateView injects the
 * presenter, wires the list and refresh callbacks, loads page 1 and registers for EventBus events,
 * each of which reloads page 1. Every load goes through mPresenter.loadTeamActions with a step
 * flag: firstPage for a reset and pageStep for load-more. The View2 callbacks then replace or
 * append adapter data, pass API errors to the host activity, or show a retry panel on network
 * failure.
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
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.TeamActionDownload
import com.alrevo.run.team.activity.PublishActionActivity
import com.alrevo.run.team.activity.TeamActionCaptainDetailActivity
import com.alrevo.run.team.activity.TeamActionPreViewActivity
import com.alrevo.run.team.activity.component.TeamActionFragment3Component
import com.alrevo.run.team.activity.factory.TeamActionSummaryModule
import com.alrevo.run.team.contract.TeamActionSummaryContract
import com.alrevo.run.team.model.event.DelAction
import com.alrevo.run.team.model.event.PublishFromEdit
import com.alrevo.run.team.model.event.PublishFromPreview
import com.alrevo.run.team.model.event.ShutAction
import com.alrevo.run.team.photo.ImageCaptureFragment
import com.alrevo.run.team.presenter.TeamActionPresenter3
import com.alrevo.run.team.view.adapter.TeamActionAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 团队活动管理列表，支持下拉刷新和上拉加载
 */
class TeamActionFragment3 : ImageCaptureFragment(), TeamActionSummaryContract.View2 {

    /**
     * Must be assigned through setPresenter before requestData runs in onCreateView; otherwise
     * reading it throws UninitializedPropertyAccessException.
     */
    lateinit var mPresenter: TeamActionPresenter3
    override fun setPresenter(presenter: TeamActionSummaryContract.Presenter) {
        // The cast throws ClassCastException for any other Presenter implementation.
        this.mPresenter = presenter as TeamActionPresenter3
    }

    private var adapter: TeamActionAdapter? = null

    private var teamId: Int = 0
    /**
     * Role code read from the arguments; 5 and 1 open the captain detail screen, any other value
     * opens the preview.
     */
    private var teamRole: Int = 0

    private var recyclerView: RecyclerView? = null
    private var refreshLayout: SmartRefreshLayout? = null

    /**
     * One-based page number of the last requested page, reset to firstPage on every refresh.
     */
    private var page: Int = 1
    private val firstPage =1
    /**
     * Not a page increment but a step flag: any value other than firstPage makes showActionSummary
     * append instead of replace.
     */
    private val pageStep =2
    /**
     * A result shorter than this marks the end of the data, e.g. 7 items ends paging while 10
     * keeps load-more enabled.
     */
    private val pageSize =10


    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Injection has to happen before requestData below, because that call needs mPresenter.
        TeamActionFragment3Component.builder()
            .teamActionSummaryModule(TeamActionSummaryModule(this))
            .build()
            .inject(this)
        val view = inflater?.inflate(R.layout.fragment_team_action_manage, container, false)
        recyclerView = view?.findViewById<RecyclerView>(com.alrevo.run.R.id.fragment_team_action_rlv)
        refreshLayout = view?.findViewById<SmartRefreshLayout>(R.id.fragment_team_action_refreshLayout)
        // Throws if the fragment was created without arguments; a missing key yields 0.
        teamId = arguments!!.getInt("team_id")
        teamRole = arguments!!.getInt("team_role")
        //发布活动
        view?.findViewById<TextView>(R.id.fragment_team_action_manage)?.setOnClickListener {
            val intent = Intent(context, PublishActionActivity::class.java)
            intent.putExtra("team_id", teamId)
            intent.putExtra("team_role", teamRole)
            startActivity(intent)
        }

        adapter = TeamActionAdapter(activity!!,{ team_data, team_actionDownload, team_role ->
            //控制跳转
            if (teamRole==5 || teamRole ==1) {
                val intent = Intent(context, TeamActionCaptainDetailActivity::class.java)
                intent.putExtra("action_detail", team_actionDownload.team_activity_id)
                intent.putExtra("team_id", teamId)
                intent.putExtra("team_role", teamRole)
                startActivity(intent)
            } else {
                val intent = Intent(context, TeamActionPreViewActivity::class.java)
                intent.putExtra("team_action_id", team_actionDownload.team_activity_id)
                intent.putExtra("team_id", teamId)
                intent.putExtra("team_role", teamRole)
                startActivity(intent)
                // 跳转到活动预览界面
            }
        },null)

        recyclerView?.layoutManager = LinearLayoutManager(activity)
        recyclerView?.adapter = adapter

        refreshLayout?.setOnRefreshListener(object :com.scwang.smart.refresh.layout.listener.OnRefreshListener{
            override fun onRefresh(it: com.scwang.smart.refresh.layout.api.RefreshLayout) {
                requestData()
            }
        })
        refreshLayout?.setOnLoadMoreListener(object :com.scwang.smart.refresh.layout.listener.OnLoadMoreListener{
            override fun onLoadMore(it: com.scwang.smart.refresh.layout.api.RefreshLayout) {
                // The page is advanced before the request, so after a failure the retry in
                // showNetError asks for this same page number.
                page ++
                mPresenter.loadTeamActions(teamId,page,pageSize,pageStep)
            }
        })
        requestData()
        // EventBus throws if the same subscriber registers twice, and onCreateView can run again
        // for one fragment instance while unregistering only happens in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        return view
    }

    private fun requestData() {
        // Resetting here makes the next load-more request page 2.
        page =firstPage
        // Passing firstPage as the step flag makes showActionSummary replace the list rather than
        // append to it.
        mPresenter.loadTeamActions(teamId,page,pageSize,firstPage)
    }


    // 如果添加，删除，停止（pageStep =1）都需要刷新
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun publishFromPreview(publishMessage: PublishFromPreview) {
        requestData()
    }

    /**
     * Like the handler above, this runs on the main thread and drops any loaded pages by reloading
     * page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun delAction(delAction: DelAction) {
        requestData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun publishFromEdit(publishFromEdit: PublishFromEdit) {
        requestData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun shutAction(shutAction: ShutAction) {
        requestData()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // The page is reset so a reused instance starts paging from the beginning.
        page =firstPage
    }

    override fun onStart() {
        super.onStart()

    }

    override fun onResume() {
        super.onResume()
    }

    override fun showActionSummary(body: Resp<OfficialEventList<TeamActionDownload>>, pageStep: Int) {
        // A response arriving after the fragment is detached or its activity is finishing is
        // ignored.
        if (activity == null || activity!!.isFinishing) {
            return
        }
        // All panels are first reset to show the content; the empty branch below overrides this.
        view!!.findViewById<LinearLayout>(R.id.fragment_team_action_content).visibility = View.VISIBLE
        view!!.findViewById<LinearLayout>(R.id.fragment_team_action_empty).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.ll_net_error).visibility = View.GONE

        if (pageStep==firstPage){
            // An empty first page shows the empty panel and disables load-more.
            if (body.data?.list.isNullOrEmpty()){
                view!!.findViewById<LinearLayout>(R.id.fragment_team_action_content).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.fragment_team_action_empty).visibility = View.VISIBLE
                refreshLayout?.finishRefreshWithNoMoreData()
            }else {
                // The cast requires the response list to be an ArrayList instance.
                adapter?.setData(body.data?.list as ArrayList<TeamActionDownload>)
                // Here the Elvis operator binds before the comparison, so a null list counts as
                // size 0.
                if (body.data?.list?.size?:0 < pageSize){
                    refreshLayout?.finishRefreshWithNoMoreData()
                }else {
                    refreshLayout?.finishRefresh()
                }
            }
        }else {
            // An empty later page leaves the adapter unchanged and stops further load-more.
            if (body.data?.list.isNullOrEmpty()){
                refreshLayout?.finishLoadMoreWithNoMoreData()
            }else {
                adapter?.addData(body.data?.list as ArrayList<TeamActionDownload>)
                if (body.data?.list?.size?:0 < pageSize){
                    refreshLayout?.finishLoadMoreWithNoMoreData()
                }else {
                    refreshLayout?.finishLoadMore()
                }
            }
        }
    }

    /**
     * Passes the API error to the host activity, which must be a BaseActivity, or the cast throws.
     */
    override fun showResponse(body: Resp<*>) {
        if (activity == null || activity!!.isFinishing) {
            return
        }
        val baseActivity = activity as BaseActivity
        baseActivity.handleApiError(body)
        // Stops whichever header or footer animation is running so the indicator does not keep
        // spinning.
        refreshLayout?.closeHeaderOrFooter()
    }

    override fun showNetError() {
        if (activity == null || activity!!.isFinishing) {
            return
        }
        refreshLayout?.closeHeaderOrFooter()
        view!!.findViewById<LinearLayout>(R.id.fragment_team_action_content).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.fragment_team_action_empty).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.ll_net_error).visibility = View.VISIBLE
        // setOnClickListener replaces any earlier listener, so repeated errors leave a single
        // retry handler.
        view!!.findViewById<TextView>(R.id.refresh).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Retries the current page number; later pages use pageStep so the result
                // is appended.
                mPresenter.loadTeamActions(teamId,page,pageSize,if (page==firstPage) firstPage else pageStep)
            }
        })

    }

    /**
     * Forwards unchanged, so the superclass still receives results from started activities.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
