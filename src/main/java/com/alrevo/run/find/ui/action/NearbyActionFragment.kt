/*
 * Shows a paged, filterable list of nearby actions inside a NearbyActionActivity host.
 * onActivityCreated sets up the list, the pull-to-refresh hooks and the two filter buttons, then
 * calls loadData. loadData asks the presenter for the current page, using sortFilter, stateFilter
 * and the stored city id. The presenter answers through showNearbyActions or showError, where page
 * 1 replaces the adapter's rows and later pages append to them. Each filter popup stores its
 * choice, resets page to 1 and reloads, and the popups share one popupWindow with foreground
 * dimming and arrow rotation.
 */
package com.alrevo.run.find.ui.action

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RadioGroup

import com.alrevo.run.R
import com.alrevo.run.base.BaseFragment
import com.alrevo.run.find.activity.NearbyActionActivity
import com.alrevo.run.find.contract.NearbyActionContract
import com.alrevo.run.find.model.bean.NearbyActionEntity
import com.alrevo.run.find.presenter.NearbyActionPresenter
import com.alrevo.run.find.ui.adapter.NearbyActionAdapter2
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.team.activity.TeamActionPreViewActivity
import com.alrevo.run.util.NetErrorController
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.UiUtils
import kotlinx.android.synthetic.main.fragment_nearby_action.*

class NearbyActionFragment : BaseFragment(), NearbyActionContract.NearbyActionView {
    // Page sent to the presenter. Refresh, retry and every filter change reset it to 1, load-more
    // increments it, and showNearbyActions reads it to choose between replacing and appending
    // rows.
    private var page = 1

    /**
     * 行动类型： 1 -- 热门活动|2 -- 最新活动
     */
    private var sortFilter = 1

    /**
     * 状态过滤数据 0 -- 全部活动|1 -- 未开始|2 -- 进行中|3 -- 已结束
     */
    private var stateFilter = 0

    // Must be set through setPresenter before onActivityCreated calls loadData, because it is
    // lateinit and loadData reads it directly.
    lateinit var mPresenter: NearbyActionPresenter
    // Created in initViews; the response handlers reach it with safe calls.
    private var adapter: NearbyActionAdapter2? = null

    // Host set in onAttach. Both callbacks check it so that responses arriving after the host is
    // gone or finishing are dropped.
    private var activity: NearbyActionActivity? = null

    /**
     * NetErrorView
     */
    private lateinit var mLoadFailure: NetErrorController

    // One window reused by both filter popups. Its isShowing check stops a second popup from
    // opening over the first, and onDestroyView dismisses it.
    private var popupWindow: PopupWindow? = null


    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.fragment_nearby_action, container, false)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The cast throws for any other host, so this fragment may only be attached to
        // NearbyActionActivity.
        this.activity = context as NearbyActionActivity
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initViews must run before loadData because it creates mLoadFailure and the adapter that
        // the response callbacks use.
        initViews()
        bindClicks()
        loadData()
    }


    private fun initViews() {
        clearDim()
        check_type.text = "热门活动"
        check_state.text = "全部活动"

        pull_to_refresh?.setPadding(UiUtils.dpToPx(15f), 0, UiUtils.dpToPx(15f), 0)

        mLoadFailure = NetErrorController(ll_net_error, pull_to_refresh)
        // showNearbyActions also passes -1 whenever rows are shown, passes 1 for an empty first
        // page, and showError passes 0.
        mLoadFailure.showState(-1)

        val manager = LinearLayoutManager(activity)
        manager.orientation = LinearLayoutManager.VERTICAL
        data_recyclerview?.layoutManager = manager
        // Tapping a row opens the team action preview with that row's team id and action id and a
        // team_role of 0.
        adapter = NearbyActionAdapter2(activity!!) {
            startActivity(
                    Intent(context, TeamActionPreViewActivity::class.java)
                            .putExtra("team_id", it.team_id)
                            .putExtra("team_role", 0)
                            .putExtra("team_action_id", it.team_activity_id)
            )
        }
        data_recyclerview?.adapter = adapter
        // Pull-down restarts from page 1, so the response replaces the list rather than extending
        // it.
        pull_to_refresh?.setOnRefreshListener {
            page = 1
            loadData()
        }
        pull_to_refresh?.setOnLoadMoreListener {
            // The page is raised before the request, so showNearbyActions sees a value above 1 and
            // appends.
            page++
            loadData()
        }
    }


    private fun bindClicks() {
        action_state.setOnClickListener {
            showStatePopup(action_state)
        }
        action_type.setOnClickListener {
            showTypePopup(action_type)
        }
    }


    override fun setPresenter(presenter: NearbyActionContract.NearbyActionPresenter) {
        this.mPresenter = presenter as NearbyActionPresenter
    }

    override fun showNearbyActions(body: Resp<OfficialEventList<NearbyActionEntity>>) {
        // Skips results that arrive after the host has gone or is closing.
        if (activity == null || activity!!.isFinishing) {
            return
        }
        activity?.setLoading(false)

        val list: ArrayList<NearbyActionEntity> = body.data!!.list!! as ArrayList<NearbyActionEntity>
        // Example: with page 1, 0 rows hide the list and show state 1, and 1 to 9 rows fill the
        // adapter. With 10 or more rows, resetNoMoreData is also called, so load-more works again
        // after an earlier list reached its end.
        if (page == 1) {
            if (list.size == 0) {
                pull_to_refresh?.setVisibility(View.GONE)
                pull_to_refresh?.finishRefresh()
                mLoadFailure.showState(1)

            } else if (list.size < 10) {
                pull_to_refresh?.visibility = View.VISIBLE
                pull_to_refresh?.finishRefresh()
                mLoadFailure.showState(-1)
                adapter?.setData(list)
            } else {
                pull_to_refresh.visibility = View.VISIBLE
                pull_to_refresh?.resetNoMoreData()
                pull_to_refresh?.finishRefresh()
                mLoadFailure.showState(-1)
                adapter?.setData(list)
            }
            // Scrolls to the top so a refreshed or refiltered list starts at its first row.
            data_recyclerview?.scrollToPosition(0)
        } else {
            // Later pages append. Fewer than 10 rows, for example 7, mark the end so load-more
            // stops, while 10 or more allow another page.
            adapter?.addData(list)
            if (list.size < 10) {
                pull_to_refresh?.finishLoadMoreWithNoMoreData()
            } else {
                pull_to_refresh?.finishLoadMore()
            }
        }
    }

    override fun showError(resp: Resp<*>?) {
        if (activity == null || activity!!.isFinishing) {
            return
        }
        // Closes whichever header or footer is active, since the failed request may have come from
        // refresh or from load-more.
        pull_to_refresh?.closeHeaderOrFooter()
        activity?.setLoading(false)
        mLoadFailure.showState(0)
        // The retry button reloads from page 1. The listener is set again on each error.
        refresh.setOnClickListener {
            page = 1
            loadData()
        }
        activity?.handleApiError(resp)
    }

    private fun loadData() {
        // Requests 15 rows per page for the city id stored in preferences, converted to Int.
        mPresenter.loadNearbyActions(sortFilter, stateFilter, PreferenceManager.getCityId().toInt(), page, 15)
    }

    /**
     * 行动类型： 1 -- 热门活动|2 -- 最新活动
     */
    private fun showTypePopup(v: View) {
        if (popupWindow != null && popupWindow!!.isShowing) {
            return
        }

        //渲染PopupWindow 布局
        val contentView = layoutInflater.inflate(R.layout.sort_nearby_action_type, null)
        val radioGroup = contentView.findViewById<RadioGroup>(R.id.group_type)
        // Preselects the current filter so the popup opens showing the active choice.
        when (sortFilter) {
            1 -> radioGroup.check(R.id.hot) // 1 -- 热门活动
            2 -> radioGroup.check(R.id.newest)// 2 -- 最新活动
        }
        radioGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.hot -> {
                    sortFilter = 1
                    check_type.text = "热门活动"
                }
                R.id.newest -> {
                    sortFilter = 2
                    check_type.text = "最新活动"
                }
                else -> {
                }
            }
            // Any selection restarts from page 1, so the new filter's results replace the list.
            page = 1
            loadData()
            // Dismissing runs the dismiss listener below, which removes the dim and turns the
            // arrow back.
            popupWindow?.dismiss()
        }

        popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Being focusable with a background drawable lets a touch outside or the back key dismiss
        // the popup.
        popupWindow!!.isFocusable = true
        popupWindow!!.setBackgroundDrawable(BitmapDrawable())
        popupWindow!!.showAsDropDown(v)

        applyDim()
        val typeMore = type_more //箭头的id
        rotateArrowOpen(typeMore)
        // Runs on every dismissal, whether it comes from a selection, an outside touch or
        // onDestroyView, so the dim and the arrow are always restored.
        popupWindow!!.setOnDismissListener {
            clearDim()
            rotateArrowClose(type_more)
        }

    }

    /**
     * 行动状态： 0 -- 全部活动|1 -- 未开始|2 -- 进行中|3 -- 已结束
     */
    private fun showStatePopup(v: View) {
        if (popupWindow != null && popupWindow!!.isShowing) {
            return
        }

        //渲染PopupWindow 布局
        val contentView = layoutInflater.inflate(R.layout.sort_nearby_action_state, null)
        val radioGroup = contentView.findViewById<RadioGroup>(R.id.group_state)
        when (stateFilter) {
            //0 -- 全部活动
            0 -> radioGroup.check(R.id.all)
            //1 -- 未开始
            1 -> radioGroup.check(R.id.not_start)
            //2 -- 进行中
            2 -> radioGroup.check(R.id.going)
            //3 -- 已结束
            3 -> radioGroup.check(R.id.end)

        }
        // Maps each radio id to the state codes documented on stateFilter, then reloads from page
        // 1 in the same way as the type popup.
        radioGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.all -> {
                    stateFilter = 0
                    check_state.text = "全部活动"
                }
                R.id.end -> {
                    stateFilter = 3
                    check_state.text = "已结束"
                }
                R.id.going -> {
                    stateFilter = 2
                    check_state.text = "进行中"
                }
                R.id.not_start -> {
                    stateFilter = 1
                    check_state.text = "未开始"
                }
                else -> {
                }
            }
            page = 1
            loadData()
            popupWindow?.dismiss()
        }

        popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow!!.isFocusable = true
        popupWindow!!.setBackgroundDrawable(BitmapDrawable())
        popupWindow!!.showAsDropDown(v)

        applyDim()
        val stateMore = state_more //箭头的id
        rotateArrowOpen(stateMore)
        popupWindow!!.setOnDismissListener {
            clearDim()
            rotateArrowClose(state_more)
        }

    }

    private fun rotateArrowOpen(view: View) {
        // Rotates to the absolute angle of 180 degrees over 300 ms, so repeated opens end in the
        // same position instead of adding turns.
        val animator = ObjectAnimator.ofFloat(view, "rotation", 180f)
        animator.duration = 300
        animator.start()
    }

    private fun rotateArrowClose(view: View) {
        // Returns to 0 degrees, undoing rotateArrowOpen whatever angle the arrow has reached.
        val animator = ObjectAnimator.ofFloat(view, "rotation", 0f)
        animator.duration = 300
        animator.start()
    }

    private fun clearDim() {
        // Alpha 0 hides fl_content's foreground drawable. If the layout has no foreground, the
        // safe call does nothing. initViews calls this so the screen starts undimmed.
        fl_content.foreground?.setAlpha(0)
    }


    private fun applyDim() {
        // Alpha 100 out of 255 partly shows the foreground, dimming the list behind an open popup
        // until clearDim runs on dismiss.
        fl_content.foreground?.setAlpha(100)

    }

    override fun onDestroyView() {
        // Dismisses any open popup before the view is torn down, so it does not outlive the
        // fragment's views.
        popupWindow?.dismiss()
        super.onDestroyView()
    }







}
