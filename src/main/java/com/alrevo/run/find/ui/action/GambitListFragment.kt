/*
 * Shows a paged list of gambit topics in a pull-to-refresh list and opens GambitDetailActivity
 * when one is tapped. Refresh, load-more and the retry button all go through requestGambits to
 * GambitListPresenter. Results come back through showGambitList or showError. The shared page
 * field links the two sides, because the result handler reads it to decide between replacing and
 * appending. onAttach must run before onActivityCreated so that activity is set when the adapter
 * is built, and setPresenter must be called before the first auto-refresh fires.
 */
package com.alrevo.run.find.ui.action

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.alrevo.run.R
import com.alrevo.run.base.BaseFragment
import com.alrevo.run.find.activity.GambitDetailActivity
import com.alrevo.run.find.activity.GambitListActivity
import com.alrevo.run.find.contract.ActionGambitContract
import com.alrevo.run.find.model.bean.ActionBean
import com.alrevo.run.find.presenter.GambitListPresenter
import com.alrevo.run.find.ui.adapter.GambitAdapter2
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.util.NetErrorController
import com.alrevo.run.util.UiUtils
import com.alrevo.run.widget.BottomSpacingItemDecoration

class GambitListFragment : BaseFragment(), ActionGambitContract.ActionGambitView{

    /**
     * Set in onAttach and used as the adapter context, for the finishing checks and for API error
     * handling.
     */
    private var activity: GambitListActivity? = null

    lateinit var presenter: GambitListPresenter

    private lateinit var loadFailure: NetErrorController

    /**
     * Page number sent with each request. It is reset to 1 on refresh or retry, incremented before
     * each load-more and read again when the response arrives.
     */
    private var page = 1

    private var adapter: GambitAdapter2? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.fragment_gambit_list, container, false)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host must be a GambitListActivity; any other host, or a null context, makes this
        // cast throw.
        this.activity = context as GambitListActivity
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()

        // Fires the refresh listener set in initViews, so the first page loads through the same
        // path as a manual pull.
        view?.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.autoRefresh()
    }

    private fun initViews(){

        view?.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.let {
            it.setPadding(UiUtils.dpToPx(15f), UiUtils.dpToPx(10f), UiUtils.dpToPx(15f), 0)
        }

        view?.findViewById<RecyclerView>(R.id.data_recyclerview)?.let {
            val divider = UiUtils.dpToPx(10f)
            it.addItemDecoration(BottomSpacingItemDecoration(divider))
        }

        loadFailure = NetErrorController(requireView().findViewById(R.id.ll_net_error), requireView().findViewById(R.id.pull_to_refresh))
        // Starts in state -1, the same state used after a non-empty first page.
        loadFailure.showState(-1)
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.data_recyclerview).layoutManager = layoutManager
        // The activity!! call relies on onAttach having run first; the click callback passes the
        // tapped item's id and topic name to the detail screen.
        adapter = GambitAdapter2(activity!!) {
            startActivity(Intent(activity, GambitDetailActivity::class.java)
                    .putExtra("gambit_id", it.id)
                    .putExtra("gambit_title", it.topic_name)
            )
        }
        view?.findViewById<RecyclerView>(R.id.data_recyclerview)?.let {
            it.adapter = adapter
        }

        // 刷新加载更多
        view?.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.let {
            it.setOnRefreshListener(OnRefreshListener {
                page = 1
                requestGambits()
            })
        }
        view?.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.let {
            it.setOnLoadMoreListener(OnLoadMoreListener {
                // The page is advanced before the request, so the response handler sees the page
                // that was asked for.
                page++
                requestGambits()
            })
        }
    }

    override fun setPresenter(presenter: ActionGambitContract.ActionGambitPresenter) {
        this.presenter = presenter as GambitListPresenter
    }

    override fun showGambitList(body: Resp<OfficialEventList<ActionBean.Gambit>>) {
        // Results are dropped once the host activity is gone or finishing
        val list = (activity?.let {
            if (!it.isFinishing) {
                // A response without data or without a list throws here rather than being treated
                // as empty.
                body.data!!.list!!
            }else{
                null
            }
        } ?: return) as java.util.ArrayList<ActionBean.Gambit>

        // 根据页码决定adapter展示的数据(刷新和更多)
        if (page == 1) {
            // On page 1 an empty result hides the list and shows state 1. For example, 7 items
            // replace the adapter data and end with no more data, while 10 or more items leave
            // loading enabled.
            if (list.size == 0) {
                view?.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.visibility = View.GONE
                loadFailure.showState(1)
                view?.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.finishRefresh()
            } else {
                view?.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.visibility = View.VISIBLE
                loadFailure.showState(-1)
                adapter?.setData(list)
                if (list.size < 10) {
                    view?.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.finishRefreshWithNoMoreData()
                } else {
                    view?.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.finishRefresh()
                }
            }
        } else {
            // Later pages are appended. For example, page 3 returning 10 items calls
            // finishLoadMore, while 4 items calls finishLoadMoreWithNoMoreData so the footer stops
            // offering more.
            adapter?.addData(list)
            if (list.size < 10) {
                view?.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.finishLoadMoreWithNoMoreData()
            } else {
                view?.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.finishLoadMore()
            }
        }
    }

    override fun showError(resp: Resp<*>?) {
        activity?.let {
            if (!it.isFinishing) {
                // Closes whichever of header or footer is active, so failed refreshes and failed
                // load-mores both stop their animation.
                view?.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.closeHeaderOrFooter()
                loadFailure.showState(0)
                // The retry button restarts from page 1, whichever page failed.
                requireView().findViewById<TextView>(R.id.refresh).setOnClickListener {
                    page = 1
                    requestGambits()
                }
                activity?.handleApiError(resp)
            }
        }
    }

    private fun requestGambits(){
        // Only the page varies between calls; the other two arguments are fixed.
        presenter.loadGambitList(page, 15, 10)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
