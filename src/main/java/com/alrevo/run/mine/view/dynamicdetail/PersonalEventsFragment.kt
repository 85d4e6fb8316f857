/*
 * Shows a paged list of events of one type, 15 per page, through a PersonalEventsPresenter
 * injected by a Dagger component. The current page number is shared state. A pull-down refresh,
 * onResume and the error retry all reset it to 1, while pulling up for more increments it before
 * calling loadData. showEvents reads the same page number to decide whether to replace or append
 * rows and which refresh indicator to finish. It also updates the host title from the response's
 * userName, and a NetErrorController switches between the list, empty and error states.
 */
package com.alrevo.run.mine.view.dynamicdetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.alrevo.run.R
import com.alrevo.run.base.BaseFragment
import com.alrevo.run.mine.activity.EventDetailsActivity
import com.alrevo.run.mine.activity.PersonalEventsActivity
import com.alrevo.run.mine.activity.component.PersonalEventsFragmentComponentImpl
import com.alrevo.run.mine.activity.factory.EventsModule
import com.alrevo.run.mine.contract.EventsContract
import com.alrevo.run.mine.model.http.Events
import com.alrevo.run.mine.presenter.PersonalEventsPresenter
import com.alrevo.run.mine.view.adapter.EventAdapter
import com.alrevo.run.model.Resp
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.NetErrorController
import javax.inject.Inject

class PersonalEventsFragment : BaseFragment(), EventsContract.View2 {
    /**
     * Read from the event_type argument, defaulting to 0, and passed both to the adapter and to
     * every load request.
     */
    private var eventType = 0
    /**
     * Page that was last requested. showEvents assumes the response it handles belongs to this
     * page.
     */
    private var pageNo = 1
    /**
     * Last title pushed to the host, so setInfoTitle runs only when the name changes.
     */
    private var userName = ""
    private lateinit var mLoadFailure: NetErrorController
    private var adapter: EventAdapter? = null

    @Inject
    lateinit var mPresenter: PersonalEventsPresenter

    private lateinit var mActivity: PersonalEventsActivity

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View?{
        return LayoutInflater.from(context).inflate(R.layout.fragment_personal_events, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        CommonUtils.logMessage("onActivityCreated", logTag)
        super.onActivityCreated(savedInstanceState)
        // Injection must finish before any loadData call; onResume comes after onActivityCreated,
        // so the presenter is ready for the first load.
        val builder = PersonalEventsFragmentComponentImpl.builder()
        builder.setModule(EventsModule(this)).build().inject(this)
        // arguments is read without a null check, so the fragment must be created with an
        // arguments Bundle.
        eventType = arguments.getInt("event_type", 0)

        mLoadFailure = NetErrorController(view!!.findViewById(R.id.ll_net_error), view!!.findViewById(R.id.pull_to_refresh))
        // A click on an item opens its details screen with the activity name as title and its id.
        adapter = EventAdapter(context, eventType) {
            startActivity(Intent(activity, EventDetailsActivity::class.java)
                    .putExtra("title", it.activityName)
                    .putExtra("event_id", it.activityId))
        }
        view!!.findViewById<RecyclerView>(R.id.data_recyclerview)?.layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
        view!!.findViewById<RecyclerView>(R.id.data_recyclerview)?.adapter = adapter
        (view!!.findViewById<RecyclerView>(R.id.data_recyclerview).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        //下拉刷新
        view!!.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.setOnRefreshListener(com.scwang.smart.refresh.layout.listener.OnRefreshListener {
            pageNo = 1
            loadData()
        })

        //上拉加载
        view!!.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.setOnLoadMoreListener(com.scwang.smart.refresh.layout.listener.OnLoadMoreListener {
            // For example, after page 1 has loaded, pulling up sets pageNo to 2 before the request
            // is sent.
            pageNo += 1
            loadData()
        })

    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        mActivity = context as PersonalEventsActivity
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first, and restarts from page 1.
        pageNo = 1
        loadData()
    }

    private fun loadData() {
        // 15 is the page size used for every request.
        mPresenter.loadEvents(eventType, pageNo, 15)
    }

    override fun showEvents(data: Resp<Events>) {
        CommonUtils.logMessage("showData", logTag)
        if (mActivity.isFinishing) {
            return
        }
        // Throws if a successful response carries no data.
        val events = data.data!!
        // If the list is null, nothing is updated and no refresh indicator is finished.
        events.activitys.list ?: return
        if (events.userName != null && events.userName != userName) {
            mActivity.setInfoTitle(events.userName)
            userName = events.userName
        }

        // On page 1, an empty list only switches the controller's state and does not clear rows
        // left from an earlier load.
        if (pageNo == 1) {
            if (events.activitys.list.size == 0) {
                mLoadFailure.showState(1)
            } else {
                mLoadFailure.showState(-1)
                adapter?.replaceEvents(events.activitys.list)
            }
            val layout = view?.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)
            // Without a next page, the no-more-data variant stops further load-more triggers in
            // the refresh layout.
            if (events.activitys.isHasNextPage) {
                layout?.finishRefresh()
            } else {
                layout?.finishRefreshWithNoMoreData()
            }
        } else {
            // Later pages are appended even when empty, and the empty state is never shown for
            // them.
            adapter?.appendEvents(events.activitys.list)
            val layout = view?.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)
            if (events.activitys.isHasNextPage) {
                layout?.finishLoadMore()
            } else {
                layout?.finishLoadMoreWithNoMoreData()
            }
        }

    }

    override fun showEventsError(resp: Resp<*>?) {
        CommonUtils.logMessage("showError", logTag)
        if (mActivity.isFinishing) {
            return
        }
        // Stops whichever header or footer animation is running, because the failed request may
        // have been a refresh or a load-more.
        view?.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.closeHeaderOrFooter()
        mLoadFailure.showState(0)
        // The retry listener is rebound on every error and always restarts from page 1.
        view!!.findViewById<TextView>(R.id.refresh).setOnClickListener {
            pageNo = 1
            loadData()
        }
        mActivity.handleApiError(resp)

    }

    /**
     * Does nothing; mPresenter is supplied by the injection in onActivityCreated.
     */
    override fun setPresenter(presenter: EventsContract.Presenter) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
