/*
 * Shows a team's members in a paged list with search, pull-to-refresh and load-more, acting as the
 * view side of a presenter contract. Searching, refreshing, loading more, retrying and the public
 * refresh each set the page and keyword fields, then call loadMembers, which asks the presenter
 * for that page. The presenter answers through showMembers or showMembersLoadFailed. These read
 * the same page field to choose between replacing and appending the list, and to decide which
 * refresh indicator to close. The host must be a TeamMembersActivity, which supplies the team id,
 * the current user, progress display and API error handling.
 */
package com.alrevo.run.team.view.action

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.alrevo.run.R
import com.alrevo.run.util.LogUtils
import com.alrevo.run.model.Member
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.mine.activity.UserInfoActivity
import com.alrevo.run.team.activity.TeamMembersActivity
import com.alrevo.run.team.contract.TeamMemberListContract
import com.alrevo.run.team.photo.ImageCaptureFragment
import com.alrevo.run.team.view.adapter.MemberAdapter

class MemberListFragment : ImageCaptureFragment(), TeamMemberListContract.View2 {

    private var adapter: MemberAdapter? = null

    private var membersActivity: TeamMembersActivity? = null
    private var presenter: TeamMemberListContract.Presenter? = null
    private var refreshLayout: SmartRefreshLayout? = null
    private var recyclerView: RecyclerView? = null

    /**
     * The 1-based page of the latest request. showMembers treats 1 as a fresh list and any higher
     * page as an append.
     */
    private var page = 1
    private var pageSize = 15
    private var keyword = ""

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // This cast means the fragment can only be attached to a TeamMembersActivity, since any
        // other host throws ClassCastException.
        membersActivity = context as TeamMembersActivity?
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        LogUtils.logMessage("onCreateView", TAG)
        val view = inflater?.inflate(R.layout.fragment_team_members, container, false)

        view?.findViewById<EditText>(R.id.et_search_team_member)?.setOnEditorActionListener { textView, _, _ ->
            LogUtils.logMessage("editText setOnEditorAction", TAG)
            // A new search always restarts at the first page, so its results replace the old list
            // instead of being appended.
            page = 1
            keyword = textView?.text.toString().trim()

            loadMembers()

            true
        }

        recyclerView = view?.findViewById(R.id.team_members_recycle_view)
        refreshLayout = view?.findViewById(R.id.team_members_refresh_layout)
        // Relies on onAttach having already stored the host activity.
        adapter = MemberAdapter(membersActivity!!) {
            // The signed-in user's own entry opens the personal page instead of the member details
            if (it.id.isNotEmpty() && membersActivity!!.user != null && it.id == membersActivity!!.user!!.id) {
                startActivity(Intent(membersActivity, UserInfoActivity::class.java).putExtra("user_id", it.id.toInt()))
            } else {
                startActivity(Intent(membersActivity, UserInfoActivity::class.java).putExtra("user_id", it.id.toInt()))
            }
        }
        recyclerView?.layoutManager = LinearLayoutManager(membersActivity, LinearLayoutManager.VERTICAL, false)
        recyclerView?.adapter = adapter
        refreshLayout?.setOnRefreshListener(OnRefreshListener {
            page = 1
            loadMembers()
        })
        refreshLayout?.setOnLoadMoreListener(OnLoadMoreListener {
            // For example, after page 1 returns 15 items, pulling up requests page 2, and
            // showMembers appends its items.
            page++
            loadMembers()
        })

        return view
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        LogUtils.logMessage("onActivityCreated", TAG)
        // This is the initial load. If setPresenter has not run yet, the safe call skips the query
        // while the progress indicator is still shown.
        loadMembers()
    }

    private fun loadMembers() {
        membersActivity?.showProgress(true, false)
        presenter?.queryMembers(membersActivity!!.teamId, page, pageSize, keyword)
    }

    override fun setPresenter(presenter: TeamMemberListContract.Presenter) {
        this.presenter = presenter
    }

    override fun showMembers(resp: Resp<OfficialEventList<Member>>) {
        // Drops responses that arrive after the host is gone or finishing.
        if (membersActivity == null || membersActivity!!.isFinishing) {
            return
        }
        membersActivity?.showProgress(false)

        // Assumes the presenter only calls this with non-null data.
        val data = resp.data!!
        // Page 1 closes the header and later pages close the footer. The no-more-data variants
        // stop the layout from offering further pages.
        if (data.isHasNextPage) {
            if (page == 1) refreshLayout?.finishRefresh() else refreshLayout?.finishLoadMore()
        } else {
            if (page == 1) refreshLayout?.finishRefreshWithNoMoreData() else refreshLayout?.finishLoadMoreWithNoMoreData()
        }

        if (page == 1) {
            // Clears the empty and error views and hides the list, so that only one of the list or
            // the empty message becomes visible below.
            hideStatusViews()
            val list = data.list
            if (list == null || list.size == 0) {
                view!!.findViewById<LinearLayout>(R.id.layout_empty_data).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tv_empty_description).text = "没有搜索到\"$keyword\"相关的队员~请重新搜索…"
            } else {
                refreshLayout?.visibility = View.VISIBLE
                adapter?.setMembers(list)
            }
        } else {
            adapter?.appendMembers(data.list)
        }
    }

    override fun showMembersLoadFailed(resp: Resp<OfficialEventList<Member>>?) {
        if (membersActivity == null || membersActivity!!.isFinishing) {
            return
        }
        membersActivity?.showProgress(false)
        // Closes whichever of the header or footer is still active.
        refreshLayout?.closeHeaderOrFooter()

        hideStatusViews()
        view!!.findViewById<LinearLayout>(R.id.ll_net_reload).visibility = View.VISIBLE
        // The reload button retries with the current page and keyword.
        view!!.findViewById<TextView>(R.id.reload_refresh).setOnClickListener {
            loadMembers()
        }
        membersActivity?.handleApiError(resp)
    }

    private fun hideStatusViews() {
        view!!.findViewById<LinearLayout>(R.id.layout_empty_data).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.ll_net_reload).visibility = View.GONE
        refreshLayout?.visibility = View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Resets the search state and drops the presenter, so loads after the view is recreated do
        // nothing until setPresenter is called again.
        page = 1
        keyword = ""
        presenter = null
    }

    /**
     * Public reload from the first page that keeps the current keyword.
     */
    fun refresh() {
        page = 1
        loadMembers()
    }
}
