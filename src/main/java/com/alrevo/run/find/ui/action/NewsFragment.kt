/*
 * Shows a paged list of news items of one type, loaded through an injected presenter into a
 * pull-to-refresh list. onCreateView injects the presenter, reads the fragment arguments and
 * registers on EventBus, and onActivityCreated then builds the adapter, the error controller and
 * the gesture listeners before asking for page 1. The presenter answers through showNews,
 * showLoadFailure or showError. The shared page counter decides whether a retry refreshes or loads
 * more. A RefreshNewsEvent on the bus reloads from page 1, and the fragment unregisters from the
 * bus in onDestroy.
 */
package com.alrevo.run.find.ui.action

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
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.alrevo.run.R
import com.alrevo.run.WebViewActivity
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.base.BaseFragment
import com.alrevo.run.find.activity.component.NewsFragmentComponent
import com.alrevo.run.find.activity.factory.NewsModule
import com.alrevo.run.find.contract.NewsContract
import com.alrevo.run.find.model.bean.RefreshNewsEvent
import com.alrevo.run.find.presenter.NewsPresenter
import com.alrevo.run.find.ui.adapter.NewsAdapter
import com.alrevo.run.model.News
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.util.NetErrorController
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NewsFragment : BaseFragment(), NewsContract.NewsView {
    @Inject
    lateinit var presenter: NewsPresenter
    //资讯类型
    private var type: Int = 0
    //是不是从首页跳进来的
    private var isHome: Boolean = false
    private lateinit var adapter: NewsAdapter
    private lateinit var loadFailure: NetErrorController
    /**
     * Page number starting at 1. It is read and changed by both gesture listeners, the retry
     * button, showError and onEvent.
     */
    private var page = 1
    /**
     * These access codes are passed as the last argument of loadNews and come back to showNews,
     * which uses them to choose between replacing the list and appending to it.
     */
    private val refreshType = 1
    private val loadMoreType = 2
    /**
     * Also the end-of-data threshold: a page shorter than this marks the list as finished. Home
     * mode lowers it to 3.
     */
    private var pageSize = 10

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Injection has to come first, because onActivityCreated calls presenter right away.
        NewsFragmentComponent.builder()
            .newsModule(NewsModule(this))
            .build()
            .inject(this)
        val view = LayoutInflater.from(context).inflate(R.layout.fragment_weima_news, container, false)
        // The double bang throws if the fragment was created without a bundle; missing keys fall
        // back to 0 and false.
        type = arguments!!.getInt("TYPE", 0)
        isHome = arguments!!.getBoolean("HOME", false)
        // The guard stops a second registration when the view is rebuilt, since unregistering only
        // happens in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadFailure = NetErrorController(view!!.findViewById<LinearLayout>(R.id.ll_net_error), view!!.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh))
        // The controller is switched with 1 here and when a refresh comes back empty, with 0 on
        // load failure, and with -1 once data or an error arrives.
        loadFailure.showState(1)
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        view!!.findViewById<RecyclerView>(R.id.data_recyclerview).layoutManager = linearLayoutManager
        // Tapping an item opens WebViewActivity, passing that item's fields as extras.
        adapter = NewsAdapter(context!!, onContainerClick = { view, news ->
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("web_title", news.title)
                    .putExtra("url_data", news.event_url)
                    .putExtra("abstract_content", news.abstract_content)
                    .putExtra("cover_item", news.cover_item)
                    .putExtra("title", "#微马新闻##")
                    .putExtra("official_news_id", news.id)
                    .putExtra("type", 1)
            startActivity(intent)
        })
        view!!.findViewById<RecyclerView>(R.id.data_recyclerview).adapter = adapter
        // A refresh goes back to page 1 and sends refreshType, so showNews replaces the list
        // instead of appending.
        view!!.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh).setOnRefreshListener(OnRefreshListener {
            page = 1
            presenter.loadNews(page, type, pageSize, refreshType)
        })
        view!!.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh).setOnLoadMoreListener(OnLoadMoreListener {
            // The page number goes up before the request is made. If the request fails, the retry
            // in showLoadFailure asks for this same page again.
            page++
            presenter.loadNews(page, type, pageSize, loadMoreType)
        })
        // In home mode both gestures are off and only 3 items are asked for, so only the first
        // page is ever shown.
        if (isHome) {//来自首页
            view?.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.setEnableLoadMore(false)
            view?.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.setEnableRefresh(false)
            pageSize = 3
        }
        page = 1
        presenter.loadNews(page, type, pageSize, refreshType)
    }

    override fun setPresenter(presenter: NewsContract.NewsPresenter) {
        this.presenter = presenter as NewsPresenter
    }

    override fun showNews(officialEventList: OfficialEventList<News>?, access: Int) {
        // A late callback after the activity is gone is dropped before it touches views.
        if (activity == null || activity!!.isFinishing) {
            return
        }

        view?.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.visibility = View.VISIBLE
        loadFailure.showState(-1)
        val officialEvents = officialEventList?.list as ArrayList<News>?
        if (access == refreshType) {
            if (officialEvents != null && officialEvents.isNotEmpty()) {
                // With pageSize 10, a 7-item refresh fills the list and marks no more data. A
                // 10-item refresh calls resetNoMoreData, so load-more works again after an earlier
                // end.
                if (officialEvents.size < pageSize) {
                    adapter.setItems(officialEvents)
                    view?.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.finishRefresh()
                    view?.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.finishRefreshWithNoMoreData()
                } else {
                    adapter.setItems(officialEvents)
                    view?.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.finishRefresh()
                    view?.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.resetNoMoreData()
                }
            } else {
                // An empty or null refresh result also puts the controller back to state 1.
                view?.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.finishRefresh()
                view?.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.finishRefreshWithNoMoreData()
                loadFailure.showState(1)
            }
        } else {
            if (officialEvents != null && officialEvents.isNotEmpty()) {
                // With pageSize 10, a 4-item or empty load-more page marks the end of the list,
                // and footer loading is finished in every case.
                if (officialEvents.size < pageSize) {
                    adapter.appendItems(officialEvents)
                    view?.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.finishLoadMoreWithNoMoreData()
                } else {
                    adapter.appendItems(officialEvents)
                }
            } else {
                view?.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.finishLoadMoreWithNoMoreData()
            }
            view?.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.finishLoadMore()
        }
    }

    override fun showLoadFailure() {
        if (activity == null || activity!!.isFinishing) {
            return
        }
        // The list is closed and hidden, and the retry button is bound again on each failure,
        // replacing its earlier listener.
        view?.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.closeHeaderOrFooter()
        view?.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.visibility = View.GONE
        loadFailure.showState(0)
        view?.findViewById<TextView>(R.id.refresh)?.setOnClickListener {
            loadFailure.showState(-1)
            // Whether the retry refreshes or loads more depends only on the current page.
            if (page == 1) {
                presenter.loadNews(page, type, pageSize, refreshType)
            } else {
                presenter.loadNews(page, type, pageSize, loadMoreType)
            }
        }
    }

    override fun showError(errorResp: Resp<*>?) {
        if (activity == null || activity!!.isFinishing) {
            return
        }
        (activity as BaseActivity).handleApiError(errorResp)
        // Rolls back the increment made by the load-more listener. For example, if page 3 fails,
        // page goes back to 2, and the next pull asks for 3 again. Page 1 is never lowered.
        if (page > 1) {
            page--
        }
        view?.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.closeHeaderOrFooter()
        view?.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.visibility = View.VISIBLE
        loadFailure.showState(-1)
    }


    /**
     * Runs on the main thread. It reloads page 1 with the current pageSize, so home mode still
     * asks for 3 items.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(refreshNewsEvent: RefreshNewsEvent) {
        page = 1
        presenter.loadNews(page, type, pageSize, refreshType)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreateView, which may have happened more than once for
        // this instance.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
