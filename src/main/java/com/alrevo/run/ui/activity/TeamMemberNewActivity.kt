/*
 * Shows a team's member list, taking the team from the "detail" intent extra, and lets the user
 * follow or unfollow members, sort the list and open management screens. The injected
 * MemberPresenter loads members and changes follows, then calls back through TeamMemberView
 * methods such as showMembers, showFollowed, showError and finishLoading. The pull-to-refresh view
 * drives loadData, and the sort buttons set the presenter's filter type and sort order before a
 * clean reload. Roles 1 and 5 see an options menu; only role 1 also sees the set-manager entry.
 */
package com.alrevo.run.ui.activity

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RadioButton

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.alrevo.run.R
import com.alrevo.run.adapter.TeamMemberAdapter
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.find.activity.component.TeamMemberComponentImpl
import com.alrevo.run.find.activity.factory.TeamMemberModule
import com.alrevo.run.find.contract.TeamMemberContract
import com.alrevo.run.find.model.bean.TeamMemberNew
import com.alrevo.run.find.presenter.MemberPresenter
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.team.activity.RemoveTeamMembersActivity
import com.alrevo.run.team.activity.SetTeamManagerActivity
import com.alrevo.run.util.NetErrorController
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.widget.SideBar

import javax.inject.Inject

import kotlinx.android.synthetic.main.avtivity_team_member_new.*

class TeamMemberNewActivity : BaseActivity(), AbsListView.OnScrollListener, TeamMemberContract.TeamMemberView {

    // Filled by the component in onCreate before any other use, and may be replaced through
    // setPresenter.
    @Inject
    lateinit var presenter: MemberPresenter
    private lateinit var loadFailureView: NetErrorController

    // Set only after onCreate checks that the extra has a non-empty id, so later reads of
    // detail.id assume that check passed.
    private lateinit var detail: Team.Details

    private lateinit var adapter: TeamMemberAdapter
    // Posts the delayed hide of the side-bar letter overlay; onDestroy clears its pending
    // callbacks.
    val handler = Handler()

    private val members: ArrayList<TeamMemberNew> = ArrayList()
    // Built on the first showMenu call and reused afterwards.
    private var popupWindow: PopupWindow? = null

    // True means the next tap on rb_mileage switches to the drop icon and sort order 0; false
    // means the rise icon and sort order 1.
    private var mileageAscending = true
    private var joinTimeAscending = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.avtivity_team_member_new)
        // Injection runs before the detail check, so presenter is already set even when the
        // activity finishes early.
        TeamMemberComponentImpl
                .builder()
                .setModule(TeamMemberModule(this))
                .build()
                .inject(this)
        val detail = intent.getSerializableExtra("detail") as Team.Details?
        if (detail?.id.isNullOrEmpty()){
            showToast("队伍信息错误"){
                setResult(0)
                finish()
            }
            return
        }
        this.detail = detail!!
        setupToolbar()
        StatusBarUtil.setTranslucentWithPadding(null, this@TeamMemberNewActivity, toolbar)
        StatusBarUtil.setLightStatusBarMode(this@TeamMemberNewActivity)
        bindListeners()
        // The adapter and loadFailureView must exist before initView, which attaches the adapter
        // and starts the first refresh.
        adapter = TeamMemberAdapter(this)
        adapter.setShowHeaders(true)
        loadFailureView = NetErrorController(ll_net_error, avtivity_team_member_new_content)
        initView()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun showMembers(list: List<TeamMemberNew>) {
        if (isFinishing) return
        showProgress(false)
        // An empty page returns before the content is shown, so the content and failure views keep
        // their current visibility.
        if (list.isEmpty()) return
        adapter.addMembers(list)
        avtivity_team_member_new_content.visibility = View.VISIBLE
        loadFailureView.showState(-1)
    }

    override fun setPresenter(presenter: TeamMemberContract.TeamMemberPresenter) {
        this.presenter = presenter as MemberPresenter
    }

    private fun initView() {
        // Roles 1 and 5 get the options button; any other role hides it.
        when (detail.role) {
            1 -> tv_option.visibility = View.VISIBLE
            5 -> tv_option.visibility = View.VISIBLE
            else -> tv_option.visibility = View.GONE
        }
        data_recyclerview.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        data_recyclerview.adapter = adapter
        pull_to_refresh.setOnLoadMoreListener(OnLoadMoreListener { loadData(false) })
        pull_to_refresh.setOnRefreshListener(OnRefreshListener { loadData(true) })
        adapter.setOnMemberClickListener(object : TeamMemberAdapter.OnMemberClickListener {
            override fun onMemberClick(v: View, position: Int) {
                // The adapter's view tag holds the member; showFollowed and showUnfollowed re-tag
                // it so the next tap takes the other branch.
                val member: TeamMemberNew = v.tag as TeamMemberNew

                if (member.is_attent) {
                    presenter.cancelAttention(member.userId.toInt(), v, position)
                } else {
                    presenter.addAttention(member.userId.toInt(), v, position)
                }
            }
        })
        // Starts a refresh, which calls loadData(true) through the refresh listener and loads the
        // first page.
        pull_to_refresh?.autoRefresh()

    }


    // A clean load (refresh or sort change) empties the adapter and shows progress first; a
    // load-more keeps the rows already shown.
    private fun loadData(clean: Boolean) {
        if (clean) {
            adapter.clearMembers()
            showProgress(true)
        }
        val teamId = detail.id
        presenter.loadMembers(clean, teamId, "")
    }

    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {

    }

    override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        // firstVisibleItem is used directly as an index, so it must be within the size of members.
        val member = members[firstVisibleItem]
        activity_team_member_new_side.setTouchIndex(member.headerWord)
    }

    private fun bindListeners() {
        activity_team_member_new_side.setOnWordsChangeListener(object : SideBar.OnWordsChangeListener {
            override fun onWordsChanged(word: String) {
                activity_team_member_new_txt.text = word
                activity_team_member_new_txt.visibility = View.VISIBLE
                // Cancelling the pending hide before posting a new one keeps the letter visible
                // while the user drags, and hides it 500 ms after the last change.
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed({ activity_team_member_new_txt.visibility = View.GONE }, 500)
                if (!members.isEmpty()) {
                    onWordChanged(word)
                }
            }
        })

        // group change listener.
        rg_group.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_default -> {
                    adapter.setShowHeaders(true)
                    setSortIcon(rb_mileage, R.drawable.icon_ranksmember_sort_default)
                    setSortIcon(rb_join_time, R.drawable.icon_ranksmember_sort_default)
                    // Only the default tab reloads here; the mileage and join-time tabs reload
                    // from their click listeners.
                    presenter.setFilterType(0)
                    pull_to_refresh?.autoRefresh()

                }
                R.id.rb_mileage -> {
                    adapter.setShowHeaders(false)
                    setSortIcon(rb_mileage, R.drawable.icon_ranksmember_sort_rise)
                    setSortIcon(rb_join_time, R.drawable.icon_ranksmember_sort_default)
                    // A RadioButton fires its checked-change before its click listener. So on the
                    // first tap of rb_mileage this sets false, and the click then takes the else
                    // branch: rise icon, ascending true, sort order 1. A second tap leaves the
                    // check unchanged and gives the drop icon with sort order 0.
                    mileageAscending = false
                }
                R.id.rb_join_time -> {
                    adapter.setShowHeaders(false)
                    setSortIcon(rb_mileage, R.drawable.icon_ranksmember_sort_default)
                    setSortIcon(rb_join_time, R.drawable.icon_ranksmember_sort_rise)
                    joinTimeAscending = false
                }
            }
        }

        // Each tap sets filter type 1, flips mileageAscending and reloads from the first page with
        // the new sort order.
        rb_mileage.setOnClickListener {
            // update sort order.
            presenter.setFilterType(1)
            if (mileageAscending) {
                setSortIcon(rb_mileage, R.drawable.icon_ranksmember_sort_drop)
                mileageAscending = false
                presenter.setSortOrder(0)
                loadData(true)
            } else {
                setSortIcon(rb_mileage, R.drawable.icon_ranksmember_sort_rise)
                mileageAscending = true
                presenter.setSortOrder(1)
                loadData(true)
            }
        }

        // Works like the mileage button but with filter type 2 and joinTimeAscending.
        rb_join_time.setOnClickListener {
            // update sort order.
            presenter.setFilterType(2)
            if (joinTimeAscending) {
                setSortIcon(rb_join_time, R.drawable.icon_ranksmember_sort_drop)
                joinTimeAscending = false
                presenter.setSortOrder(0)
                loadData(true)

            } else {
                setSortIcon(rb_join_time, R.drawable.icon_ranksmember_sort_rise)
                joinTimeAscending = true
                presenter.setSortOrder(1)
                loadData(true)
            }
        }

        tv_search_content.setOnClickListener {
            startActivity(Intent(this, SearchTeamMemberActivity::class.java).putExtra("detail", detail))
        }

        tv_option.setOnClickListener {
            showMenu(detail.role)
        }
    }

    private fun onWordChanged(word: String) {
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }


    // The ImageView is re-tagged with the updated member so the next tap in initView's listener
    // cancels the follow.
    override fun showFollowed(v: View, position: Int) {
        val img = v as ImageView
        img.setImageResource(R.drawable.button_follow_success)
        val member = adapter.getMembers()[position]
        val temp = adapter.getMembers()[position]
        if (temp != null) {
            temp.is_attent = true
        }
        member.is_attent = true
        img.setTag(member)
    }

    // This mirrors showFollowed. The member is tagged back with is_attent false, so the next tap
    // follows again.
    override fun showUnfollowed(v: View, position: Int) {
        val member = adapter.getMembers()[position]

        val img = v as ImageView
        img.setImageResource(R.drawable.button_follow)
        member.is_attent = false
        val temp = adapter.getMembers()[position]
        if (temp != null) {
            temp.is_attent = false
        }
        img.setTag(member)
    }

    private fun showMenu(role: Int) {
        // The popup is reused, so the menu-entry visibility set from role when it was first built
        // stays in place for later calls.
        if (popupWindow != null) {
            popupWindow!!.showAsDropDown(tv_option)
            return
        }
        val v = View.inflate(this, R.layout.dialog_team_members_menu, null)
        popupWindow = PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow!!.isFocusable = true
        // A background drawable is set so that outside touches can dismiss the popup.
        popupWindow!!.setBackgroundDrawable(BitmapDrawable())
        popupWindow!!.isOutsideTouchable = true
        popupWindow!!.showAsDropDown(tv_option)
        val visibility = if (role == 1) View.VISIBLE else View.GONE
        v.findViewById<View>(R.id.dialog_team_members_menu_set).visibility = visibility
        v.findViewById<View>(R.id.dialog_team_members_menu_divider).visibility = visibility

        v.findViewById<View>(R.id.dialog_team_members_menu_set).setOnClickListener {
            // Both menu entries use request code 0. onActivityResult checks only the result code.
            startActivityForResult(Intent(this, SetTeamManagerActivity::class.java).putExtra("team_id", detail.id), 0)
            popupWindow?.dismiss()
        }

        v.findViewById<View>(R.id.dialog_team_members_menu_remove).setOnClickListener {
            startActivityForResult(Intent(this, RemoveTeamMembersActivity::class.java).putExtra("team_id", detail.id)
                    .putExtra("team_role", role), 0)
            popupWindow?.dismiss()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result code of 200 from either management screen clears the list and reloads it from
        // the first page, bypassing the refresh view.
        if (resultCode == 200) {
            adapter.clearMembers()
            showProgress(true)
            presenter.loadMembers(true, detail.id, "")
        }
    }

    override fun showLoadFailure() {
        if (isFinishing) return
        showProgress(false)
        pull_to_refresh?.closeHeaderOrFooter()
        // The sort buttons are made clickable again here and in showError, so a failed load does
        // not leave them locked.
        rb_join_time.isClickable = true
        rb_mileage.isClickable = true
        if (null != avtivity_team_member_new_content) {
            avtivity_team_member_new_content.visibility = View.GONE
        }
        // State 0 shows the failure view; state -1, used by showMembers, finishLoading and the
        // retry button, clears it.
        loadFailureView.showState(0)
        // The retry listener is set again on each failure. It clears the failure state and runs a
        // clean load.
        refresh.setOnClickListener {
            loadFailureView.showState(-1)
            loadData(true)
        }
    }

    // Unlike showLoadFailure, this keeps the content visible while failure state 0 is shown.
    override fun showError(resp: Resp<*>?) {
        if (isFinishing) return
        showProgress(false)
        pull_to_refresh?.closeHeaderOrFooter()
        rb_join_time.isClickable = true
        rb_mileage.isClickable = true
        // The response goes to handleApiError before the content is shown again.
        handleApiError(resp)
        avtivity_team_member_new_content?.visibility = View.VISIBLE
        loadFailureView.showState(0)
    }

    override fun showApiError() {
        showToast(getString(R.string.txt_api_error))
    }

    override fun showFollowError(resp: Resp<*>) {
        handleApiError(resp)
    }

    private fun setSortIcon(button: RadioButton, drawable: Int) {
        val img = resources.getDrawable(drawable)
        // setCompoundDrawables uses the drawable's bounds as they are, so they are first set to
        // its minimum size. The icon is placed on the right side of the button.
        img.setBounds(0, 0, img.minimumWidth, img.minimumHeight)
        button.setCompoundDrawables(null, null, img, null)
    }

    // noMoreData picks the variant that also marks the list as having no more data; isRefresh
    // picks whether the header (refresh) or footer (load-more) is closed.
    override fun finishLoading(noMoreData: Boolean, isRefresh: Boolean) {
        loadFailureView.showState(-1)
        if (noMoreData) {
            if (isRefresh)
                pull_to_refresh.finishRefreshWithNoMoreData()
            else
                pull_to_refresh.finishLoadMoreWithNoMoreData()
        } else {
            if (isRefresh)
                pull_to_refresh.finishRefresh()
            else
                pull_to_refresh.finishLoadMore()
        }
    }
}
