/*
 * Shows a paged list of official events that can be filtered, inside OfficialEventActivity, and
 * opens a tapped event in WebViewActivity. When the event's redirect_type asks for it, the URL
 * gets an auth code fetched from the auth API or the stored user token. Loading goes from
 * loadEvents to the presenter, which calls back showActionList or showError. The fields page,
 * typeFilter and stateFilter are shared state that refresh, load-more, the two filter popups and
 * the retry button reset or advance before each request. The presenter must be set through
 * setPresenter before onActivityCreated, because loadEvents reads the lateinit mPresenter at once.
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
import com.alrevo.run.WebViewActivity
import com.alrevo.run.base.BaseFragment
import com.alrevo.run.find.activity.OfficialEventActivity
import com.alrevo.run.find.contract.DiscoveryActionListContract
import com.alrevo.run.find.model.bean.DiscoveryAction
import com.alrevo.run.find.presenter.OfficialEventPresenter
import com.alrevo.run.find.ui.adapter.OfficialEventAdapter
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.util.NetErrorController
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.UiUtils

import kotlinx.android.synthetic.main.fragment_official_event.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as the list view of the discovery action contract: the presenter pushes results in through
 * showActionList and failures through showError.
 */
class OfficialEventFragment : BaseFragment(), DiscoveryActionListContract.DiscoveryActionListView {
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.fragment_official_event, container, false)
    }

    /**
     * Switches between the error layout and the refresh list; showState(-1) is used when rows are
     * shown, 1 when the first page is empty, and 0 after an error.
     */
    private lateinit var mLoadFailure: NetErrorController
    private var activity: OfficialEventActivity? = null
    private var adapter: OfficialEventAdapter? = null
    /**
     * Type filter sent to the presenter: 0 all, 1 online, 2 offline, matching the radio buttons in
     * showTypePopup.
     */
    private var typeFilter = 0
    /**
     * State filter from 0 (all) to 5, matching the six radio buttons in showStatePopup.
     */
    private var stateFilter = 0
    /**
     * Starts at 1; a value of 1 makes showActionList replace the list, and any higher value makes
     * it append.
     */
    private var page = 1
    lateinit var mPresenter: OfficialEventPresenter
    /**
     * Shared by both popups, so while either one is showing, neither show method opens another.
     */
    private var popupWindow: PopupWindow? = null
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Throws if the context is null or is not an OfficialEventActivity, so this fragment can
        // only be hosted there.
        activity = context as OfficialEventActivity
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initViews must run before loadEvents, because the response handlers use mLoadFailure and
        // adapter, which it creates.
        initViews()
        bindFilterClicks()
        loadEvents()
    }

    private fun initViews() {
        clearContentMask()
        check_type.text = "全部赛事"
        check_state.text = "全部状态"
        pull_to_refresh?.setPadding(UiUtils.dpToPx(15f), 0, UiUtils.dpToPx(15f), 0)
        mLoadFailure = NetErrorController(ll_net_error, pull_to_refresh)
        // Starts with the error layout hidden until the first response decides the state.
        mLoadFailure.showState(-1)
        val mLayoutManager = LinearLayoutManager(activity)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        data_recyclerview.layoutManager = mLayoutManager
        // The click handler picks one of three ways to open the event, based on redirect_type:
        // "oauth" fetches a code first, "token" appends the saved token, and any other value opens
        // event_url unchanged.
        adapter = OfficialEventAdapter(activity!!) { action ->
            if (action?.redirect_type == "oauth") {
                // 获取code
                apiService.authApi().getAuthCode()
                        .enqueue(object : Callback<Resp<Resp.AuthCode>> {
                            override fun onFailure(call: Call<Resp<Resp.AuthCode>>?, t: Throwable?) {
                                // The auth request can finish after the fragment has been
                                // detached; returning early avoids getString and showToast on a
                                // detached fragment.
                                if (!isAdded) return
                                showToast(getString(R.string.txt_api_error))
                            }

                            override fun onResponse(call: Call<Resp<Resp.AuthCode>>?, response: Response<Resp<Resp.AuthCode>>?) {
                                if (!isAdded) return
                                // A failed or empty HTTP response leaves the screen unchanged,
                                // with no toast.
                                if (response != null && response.isSuccessful && response.body() != null) {
                                    val resp = response.body()!!
                                    val authCode = resp.data
                                    if (authCode == null) {
                                        showToast(getString(R.string.txt_api_error))
                                        return
                                    }
                                    // Picks the separator by whether the URL already has a query:
                                    // "/event" becomes "/event?auth_code=C", and "/event?id=3"
                                    // becomes "/event?id=3&auth_code=C".
                                    val requestUrl = if (action.event_url.indexOf("?") == -1) {
                                        action.event_url + "?auth_code=" + authCode.auth_code
                                    } else {
                                        action.event_url + "&auth_code=" + authCode.auth_code
                                    }
                                    startActivity(Intent(activity, WebViewActivity::class.java)
                                            .putExtra("web_title", action.title)
                                            .putExtra("url_data", requestUrl)
                                            .putExtra("abstract_content", action?.abstract_content)
                                            .putExtra("cover_item", action?.cover_item)
                                            .putExtra("title", "我正在参加示例跑#")
                                            .putExtra("official_event_id", action.id.toString()))
                                }
                            }
                        })
            } else if (action?.redirect_type == "token") {
                // Same separator rule as the oauth branch, but it uses the locally stored token
                // and needs no network call.
                val requestUrl = if (action.event_url.indexOf("?") == -1) {
                    action.event_url + "?token=" + PreferenceManager.getUserToken()
                } else {
                    action.event_url + "&token=" + PreferenceManager.getUserToken()
                }
                startActivity(Intent(activity, WebViewActivity::class.java)
                        .putExtra("web_title", action.title)
                        .putExtra("url_data", requestUrl)
                        .putExtra("abstract_content", action?.abstract_content)
                        .putExtra("cover_item", action?.cover_item)
                        .putExtra("title", "我正在参加示例跑#")
                        .putExtra("official_event_id", action.id.toString()))
            } else {
                // With a null action every extra is null, and official_event_id becomes the string
                // "null", because toString is called on a null Int.
                startActivity(Intent(activity, WebViewActivity::class.java)
                        .putExtra("web_title", action?.title)
                        .putExtra("url_data", action?.event_url)
                        .putExtra("abstract_content", action?.abstract_content)
                        .putExtra("cover_item", action?.cover_item)
                        .putExtra("title", "我正在参加示例跑#")
                        .putExtra("official_event_id", action?.id.toString()))
            }
        }
        data_recyclerview?.adapter = adapter
        // pull-down refresh listener
        pull_to_refresh?.setOnRefreshListener(com.scwang.smart.refresh.layout.listener.OnRefreshListener {
            // Pull-down resets to the first page, so the response replaces the list instead of
            // appending to it.
            page = 1
            loadEvents()
        })
        // load-more listener
        pull_to_refresh?.setOnLoadMoreListener(com.scwang.smart.refresh.layout.listener.OnLoadMoreListener {
            // The page is advanced before the request, so showActionList sees page > 1 and
            // appends.
            page += 1
            loadEvents()
        })
    }

    private fun bindFilterClicks() {
        event_state.setOnClickListener {
            showStatePopup(event_state)
        }
        event_type.setOnClickListener {
            showTypePopup(event_type)
        }
    }

    override fun setPresenter(presenter: DiscoveryActionListContract.DiscoveryActionListPresenter) {
        mPresenter = presenter as OfficialEventPresenter
    }

    override fun showActionList(body: Resp<OfficialEventList<DiscoveryAction>>) {
        // Drops callbacks that arrive after the host activity has started finishing.
        if (activity != null && !activity!!.isFinishing) {
            activity?.showLoading(false)
            // Throws if data or list is null; the cast also assumes the list is an ArrayList.
            val actionsList = body.data!!.list!! as ArrayList<DiscoveryAction>
            // On the first page, zero items hides the list and shows state 1. One to nine items,
            // say 7, end the refresh with no more data. Ten or more re-enable load-more.
            if (page == 1) {
                if (actionsList.size == 0) {
                    pull_to_refresh?.finishRefreshWithNoMoreData()
                    pull_to_refresh?.visibility = View.GONE
                    mLoadFailure.showState(1)
                } else {
                    if (actionsList.size < 10) {
                        pull_to_refresh?.finishRefreshWithNoMoreData()
                        pull_to_refresh?.visibility = View.VISIBLE
                        mLoadFailure.showState(-1)
                        adapter?.setData(actionsList)
                    } else {
                        pull_to_refresh?.finishRefresh()
                        pull_to_refresh?.visibility = View.VISIBLE
                        mLoadFailure.showState(-1)
                        adapter?.setData(actionsList)
                    }
                }

                // After replacing the data, jumps back to the top so a new filter does not leave
                // the view scrolled into old rows.
                data_recyclerview?.scrollToPosition(0)
            } else {
                // Later pages are appended; fewer than 10 items marks the end, so the footer stops
                // offering load-more.
                adapter?.addData(actionsList)
                if (actionsList.size < 10) {
                    pull_to_refresh?.finishLoadMoreWithNoMoreData()
                } else {
                    pull_to_refresh?.finishLoadMore()
                }
            }
        }
    }

    override fun showError(resp: Resp<*>?) {
        if (activity != null && !activity!!.isFinishing) {
            // Closes whichever header or footer is animating, so neither stays stuck after a
            // failure.
            pull_to_refresh?.closeHeaderOrFooter()
            activity?.showLoading(false)
            mLoadFailure.showState(0)
            // Sets the retry handler again on each error, replacing the previous one; a retry
            // always restarts from page 1 with the current filters.
            refresh.setOnClickListener {
                page = 1
                loadEvents()
            }
            // The host activity handles the error response itself.
            activity?.handleApiError(resp)
        }
    }

    private fun loadEvents() {
        // Asks for 15 rows per page with the current page and both filters.
        mPresenter.loadOfficialEvents(page, 15, typeFilter, stateFilter)
    }

    private fun showTypePopup(view: View) {
        // Opens only when no popup is showing, so a second tap while one is open does nothing.
        if (popupWindow == null || !popupWindow!!.isShowing) {
            val contentView = layoutInflater.inflate(R.layout.sort_official_event_type, null)
            val rgTime = contentView.findViewById<RadioGroup>(R.id.group_type)
            // Pre-checks the radio button for the current filter before the listener is attached,
            // so this check does not trigger a reload.
            when (typeFilter) {
                0 -> rgTime.check(R.id.all)
                1 -> rgTime.check(R.id.online)
                2 -> rgTime.check(R.id.offline)
            }
            rgTime.setOnCheckedChangeListener { _, checkedId ->
                when (checkedId) {
                    R.id.all -> {
                        typeFilter = 0
                        check_type.text = "全部赛事"
                    }
                    R.id.online -> {
                        typeFilter = 1
                        check_type.text = "线上赛事"
                    }
                    R.id.offline -> {
                        typeFilter = 2
                        check_type.text = "线下赛事"
                    }
                }
                // Any choice restarts paging at page 1, reloads, then dismisses the popup, which
                // runs the dismiss listener below.
                page = 1
                loadEvents()
                popupWindow?.dismiss()
            }

            popupWindow = PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // A focusable popup with a background drawable can be dismissed by touching outside
            // it, which also fires the dismiss listener.
            popupWindow!!.isFocusable = true
            popupWindow!!.setBackgroundDrawable(BitmapDrawable())
            popupWindow!!.showAsDropDown(view)
            // Dims the content and turns the type arrow while the popup is open; the dismiss
            // listener undoes both.
            applyContentMask()
            rotateArrowUp(type_more)
            popupWindow!!.setOnDismissListener {
                clearContentMask()
                rotateArrowDown(type_more)
            }
        }
    }

    private fun showStatePopup(view: View) {
        // Mirrors showTypePopup for the six event states and shares the same popupWindow field, so
        // the two popups never show together.
        if (popupWindow == null || !popupWindow!!.isShowing) {
            val contentView = layoutInflater.inflate(R.layout.sort_official_event_state, null)
            val rgTime = contentView.findViewById<RadioGroup>(R.id.group_state)
            when (stateFilter) {
                0 -> rgTime.check(R.id.all)
                1 -> rgTime.check(R.id.not_start)
                2 -> rgTime.check(R.id.apply)
                3 -> rgTime.check(R.id.apply_close)
                4 -> rgTime.check(R.id.going)
                5 -> rgTime.check(R.id.end)
            }
            rgTime.setOnCheckedChangeListener { _, checkedId ->
                run {
                    when (checkedId) {
                        R.id.all -> {
                            stateFilter = 0
                            check_state.text = "全部状态"
                        }
                        R.id.not_start -> {
                            stateFilter = 1
                            check_state.text = "未开始"
                        }
                        R.id.apply -> {
                            stateFilter = 2
                            check_state.text = "报名中"
                        }
                        R.id.apply_close -> {
                            stateFilter = 3
                            check_state.text = "报名截止"
                        }
                        R.id.going -> {
                            stateFilter = 4
                            check_state.text = "进行中"
                        }
                        R.id.end -> {
                            stateFilter = 5
                            check_state.text = "已结束"
                        }
                    }
                }
                // As in the type popup, a state change restarts from page 1 and keeps the current
                // typeFilter.
                page = 1
                loadEvents()
                popupWindow?.dismiss()
            }

            popupWindow = PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            popupWindow!!.isFocusable = true
            popupWindow!!.setBackgroundDrawable(BitmapDrawable())
            popupWindow!!.showAsDropDown(view)
            applyContentMask()
            rotateArrowUp(state_more)
            // Restores the mask and the state arrow however the popup closes, whether by a
            // selection or by an outside touch.
            popupWindow!!.setOnDismissListener {
                clearContentMask()
                rotateArrowDown(state_more)
            }
        }
    }

    private fun rotateArrowUp(view: View) {
        // Animates to an absolute angle of 180 degrees rather than adding 180, so repeated calls
        // leave the arrow pointing up.
        val animator = ObjectAnimator.ofFloat(view, "rotation", 180f)
        animator.duration = 300
        animator.start()
    }

    private fun rotateArrowDown(view: View) {
        // Returns the arrow to 0 degrees, the reverse of rotateArrowUp, over the same 300 ms.
        val animator = ObjectAnimator.ofFloat(view, "rotation", 0f)
        animator.duration = 300
        animator.start()
    }

    private fun clearContentMask() {
        // The layout may have no foreground drawable; alpha 0 makes the mask invisible.
        if (fl_content.foreground != null) {
            fl_content.foreground.alpha = 0
        }
    }

    private fun applyContentMask() {
        if (fl_content.foreground != null) {
            // Alpha 100 out of 255 gives a partial dim over the content while a popup is open.
            fl_content.foreground.alpha = 100
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
