/*
 * Hosts a searchable, paged list of cover persons and acts as the display side for a
 * MessageListContract.View object, which it stores as mPresenter. onCreate inflates the layout,
 * creates a CoverPersonPresenter with this activity and api, builds the error-state controller and
 * then wires the listeners. Search text, pull-to-refresh and load-more all call into mPresenter.
 * Results come back through bindAdapter, finishLoading, onResponse2 and onError2, which update the
 * list, the refresh layout and the NetErrorController.
 */
package com.alrevo.run.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Toast
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.callback.MessageListContract
import com.alrevo.run.model.Resp
import com.alrevo.run.presenter.CoverPersonPresenter
import com.alrevo.run.util.NetErrorController
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.widget.SearchView
import kotlinx.android.synthetic.main.activity_cover_search.*

class SearchCoverActivity : BaseActivity(), MessageListContract.Presenter {
    // The safe call skips the refresh when the synthetic view lookup yields null.
    override fun autoRefresh() {
        pull_to_refresh?.autoRefresh()
    }

    // Assigned only in setPresenter, and every listener reads it, so any event that fires before
    // setPresenter throws UninitializedPropertyAccessException.
    private lateinit var mPresenter: MessageListContract.View
    private lateinit var mLoadFailureUtils: NetErrorController

    override fun setPresenter(presenter: MessageListContract.View) {
        mPresenter = presenter
        // The launching Intent is handed over only after the field is stored, so presenter code
        // reached from accept can already call back into this activity.
        presenter.accept(intent)
    }

    override fun bindAdapter(mAdapter: RecyclerView.Adapter<*>) {
        data_recyclerview?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        data_recyclerview?.adapter = mAdapter
        // The hint is set only when an adapter is bound, so the search box shows no hint before
        // that.
        sv_search.setHintText(R.string.txt_search_cover_notify)
    }

    override fun finishLoading(noMore: Boolean, refresh: Boolean) {
        mLoadFailureUtils.showState(-1)
        // There are four outcomes. For example, noMore=true with refresh=false ends a load-more
        // with finishLoadMoreWithNoMoreData, while noMore=false with refresh=true is a plain
        // finishRefresh.
        if (noMore) {
            if (refresh) {
                pull_to_refresh.finishRefreshWithNoMoreData()
            } else {
                pull_to_refresh.finishLoadMoreWithNoMoreData()
            }
        } else {
            if (refresh) {
                pull_to_refresh.finishRefresh()
            } else {
                pull_to_refresh.finishLoadMore()
            }
        }
    }

    // The cover person id is forwarded to CoverPersonDetailActivity as "first_value".
    override fun openCover(coverPersonId: Int) {
        startActivity(Intent(this, CoverPersonDetailActivity::class.java).putExtra("first_value", coverPersonId))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cover_search)
        StatusBarUtil.setLightStatusBarMode(this)
        // The presenter object is not kept here; this activity reaches it only through
        // setPresenter.
        CoverPersonPresenter(this, api)
        initViews()
        initListeners()
    }

    private fun initListeners() {
        sv_search.setOnOptionListener(object : SearchView.OnOptionListener {
            override fun onSearch(view: View, content: String) {
                mPresenter.search(content)
            }

            override fun onCancel(view: View) {
                this@SearchCoverActivity.onBackPressed()
            }
        })

        pull_to_refresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                mPresenter.load(true)
            }
        })

        pull_to_refresh.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                mPresenter.load(false)
            }
        })
    }

    private fun initViews() {
        // Hides the soft keyboard on the search view when the screen opens.
        sv_search.hideKeyboard(this)
        // Built after setContentView because it takes the inflated ll_net_error and
        // pull_to_refresh views. finishLoading and onResponse2 depend on it being set.
        mLoadFailureUtils = NetErrorController(ll_net_error, pull_to_refresh)
    }

    override fun onResponse2(code: Int, resp: Resp<*>?) {
        // Codes 0, -3, -2 and 1 are passed unchanged to showState, and any other code goes to
        // handleApiError with resp.
        when (code) {
            0 -> mLoadFailureUtils.showState(0)
            -3 -> mLoadFailureUtils.showState(-3)
            -2 -> mLoadFailureUtils.showState(-2)
            1 -> mLoadFailureUtils.showState(1)
            else -> handleApiError(resp)
        }
        // Runs for every code, so a header or footer spinner from either gesture is always closed.
        pull_to_refresh?.closeHeaderOrFooter()
    }

    override fun onError2(code: Int, message: String) {
        // Only code 0 shows a toast; any other code is dropped without feedback.
        if (code == 0) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }

    }

    override fun onWarning(code: Int, message: String) {}
}
