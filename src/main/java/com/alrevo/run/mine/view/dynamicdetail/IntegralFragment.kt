/*
 * Shows the integral records in a pull-to-refresh list, requesting pages of 15 rows through an
 * injected presenter and drawing whatever the presenter sends back. onCreateView injects the
 * presenter, builds the list and requests page 1 in REFRESH mode; the refresh and load-more
 * listeners make the later requests. showIntegralPage replaces or appends rows by the mode it is
 * given, and any page shorter than PAGE_SIZE ends paging. The page counter is shared by requests,
 * retries and errors, so the failure paths keep it in line with the next request.
 */
package com.alrevo.run.mine.view.dynamicdetail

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
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.base.BaseFragment
import com.alrevo.run.mine.activity.IntegralActivity
import com.alrevo.run.mine.activity.component.IntegralFragmentComponentImpl
import com.alrevo.run.mine.activity.factory.IntegralListModule
import com.alrevo.run.mine.contract.IntegralListContract
import com.alrevo.run.mine.presenter.IntegralPresenter2
import com.alrevo.run.mine.view.adapter.IntegralAdapter
import com.alrevo.run.model.IntegralList
import com.alrevo.run.model.Resp
import com.alrevo.run.util.NetErrorController
import javax.inject.Inject

class IntegralFragment : BaseFragment(), IntegralListContract.View2 {

    private lateinit var adapter: IntegralAdapter
    private lateinit var loadFailure: NetErrorController
    private var recyclerView: RecyclerView? = null
    private var refreshLayout: SmartRefreshLayout? = null
    @Inject
    lateinit var presenter: IntegralPresenter2

    /**
     * One-based number of the page last requested: refresh sets it to 1 and load-more increments
     * it before sending.
     */
    private var page = 1
    private val REFRESH = 1
    private val LOAD_MORE = 2
    private val PAGE_SIZE = 15

    /**
     * Read from the "TYPE" argument in onCreateView (default 0) and passed unchanged with every
     * request.
     */
    private var type = 0

    /**
     * Casts to IntegralPresenter2, so any other Presenter implementation throws ClassCastException
     * here.
     */
    override fun setPresenter(presenter: IntegralListContract.Presenter) {
        this.presenter = presenter as IntegralPresenter2
    }

    override fun showRequestFailed() {
        // Callbacks can arrive after the host activity is gone or finishing, so all UI work is
        // skipped then.
        if (activity != null && !activity.isFinishing) {
            refreshLayout?.closeHeaderOrFooter()
            loadFailure.showState(0)
            if (activity != null && !activity.isFinishing) {
                (activity as BaseActivity).showProgress(false)
            }
            val refreshBtn = view?.findViewById<TextView>(R.id.refresh)
            // A new retry listener is set each time a failure is shown, replacing the one before.
            refreshBtn?.setOnClickListener(View.OnClickListener {
                loadFailure.showState(-1)
                (activity as IntegralActivity).loadIntegral()
                // Retry the failed request: the first page reloads, later pages load more
                if (page == 1) {
                    (activity as BaseActivity).showProgress(true)
                    presenter.loadIntegral(page, PAGE_SIZE, type, REFRESH)
                } else {
                    (activity as BaseActivity).showProgress(true)
                    presenter.loadIntegral(page, PAGE_SIZE, type, LOAD_MORE)
                }
            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun showIntegralPage(data: IntegralList, type: Int) {
        if (activity != null && !activity.isFinishing) {
            (activity as BaseActivity).showProgress(false)
            refreshLayout?.visibility = View.VISIBLE
            loadFailure.showState(-1)
            // Example with PAGE_SIZE 15: a refresh returning 15 rows replaces the list and leaves
            // loading enabled, 9 rows replace it and mark no more data, and an empty or null list
            // marks no more data and calls showState(1), the state also set in onCreateView.
            if (type == REFRESH) {
                if (data.list != null && data.list!!.isNotEmpty()) {
                    if (data.list!!.size < PAGE_SIZE) {
                        adapter.replaceIntegrals(data.list!!)
                        refreshLayout?.finishRefreshWithNoMoreData()
                    } else {
                        adapter.replaceIntegrals(data.list!!)
                        refreshLayout?.finishRefresh()
                    }
                } else {
                    refreshLayout?.finishRefreshWithNoMoreData()
                    loadFailure.showState(1)
                }
            } else {
                // Load-more appends rows; an empty page only ends paging and leaves the shown rows
                // and the advanced page number as they are.
                if (data.list != null && data.list!!.isNotEmpty()) {
                    if (data.list!!.size < PAGE_SIZE) {
                        adapter.addIntegrals(data.list!!)
                        refreshLayout?.finishLoadMoreWithNoMoreData()
                    } else {
                        adapter.addIntegrals(data.list!!)
                        refreshLayout?.finishLoadMore()
                    }
                } else {
                    refreshLayout?.finishLoadMoreWithNoMoreData()
                }

            }
        }
    }

    override fun showIntegralError(resp: Resp<*>) {
        if (activity != null && !activity.isFinishing) {
            (activity as BaseActivity).showProgress(false)
            (activity as BaseActivity).handleApiError(resp)
            // Steps back the page that load-more advanced, so the next load-more asks for it
            // again: page 3 failing gives 2, and the next swipe requests 3. Page never goes below
            // 1.
            if (page > 1) {
                page--
            }
            refreshLayout?.closeHeaderOrFooter()
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Injection has to happen first, because the presenter is used further down in this
        // method.
        IntegralFragmentComponentImpl.builder().setModule(IntegralListModule(this)).build().inject(this)

        type = arguments.getInt("TYPE", 0)
        val view = LayoutInflater.from(context).inflate(R.layout.fragment_integral, container, false)
        val net_error = view.findViewById(R.id.net_error) as LinearLayout
        recyclerView = view.findViewById(R.id.recyclerView)
        refreshLayout = view.findViewById(R.id.refreshLayout)
        // Built right after the views are looked up, so loadFailure exists before any presenter
        // callback can use it.
        loadFailure = NetErrorController(net_error, refreshLayout as View)
        loadFailure.showState(1)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView?.layoutManager = layoutManager

        adapter = IntegralAdapter(context)

        recyclerView?.adapter = adapter

        refreshLayout?.setOnRefreshListener(OnRefreshListener {
            (activity as BaseActivity).showProgress(true)
            // Resetting to 1 means a load-more after this refresh continues from page 2.
            page = 1
            presenter.loadIntegral(page, PAGE_SIZE, type, REFRESH)
            (activity as IntegralActivity).loadIntegral()
        })
        refreshLayout?.setOnLoadMoreListener(OnLoadMoreListener {
            (activity as BaseActivity).showProgress(true)
            // page advances before the request and stays advanced after a load failure, so the retry
            // button asks for this same page again; an API error steps it back.
            page++
            presenter.loadIntegral(page, PAGE_SIZE, type, LOAD_MORE)
        })
        (activity as BaseActivity).showProgress(true)
        // The first load runs as a REFRESH of page 1, so its rows replace the adapter contents.
        page = 1
        presenter.loadIntegral(page, PAGE_SIZE, type, REFRESH)

        return view
    }
}
