/*
 * Shows one page-by-page list of users inside a pull-to-refresh layout hosted by MessageActivity:
 * fans or followed users, chosen by the "TYPE" argument. The refresh and load-more listeners call
 * loadData, which resets or advances pageIndex and asks the injected presenter for that page. The
 * presenter answers through showFans or appendFans, finishLoading, showRequestFailed or showError.
 * pageIndex and loadingMore are shared between the request side and these callbacks, so a failed
 * load-more steps the page back. Adapter clicks either follow or unfollow a user through the
 * presenter or open ChatActivity.
 */
package com.alrevo.run.message.chatedit

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.alrevo.run.R
import com.alrevo.run.base.BaseFragment
import com.alrevo.run.callback.ResultCallback
import com.alrevo.run.callback.ResultDispatcher
import com.alrevo.run.message.activity.ChatActivity
import com.alrevo.run.message.activity.MessageActivity
import com.alrevo.run.message.activity.component.FansFragmentComponent
import com.alrevo.run.message.activity.providers.FansModule
import com.alrevo.run.message.adapter.FansAdapter
import com.alrevo.run.message.contract.FansContract
import com.alrevo.run.message.factories.FollowPresenter
import com.alrevo.run.model.FansBean
import com.alrevo.run.model.Resp
import com.alrevo.run.util.CommonUtils
import javax.inject.Inject

class FansFragment : BaseFragment(), FansContract.FansView {

  /**
   * Filled by the Dagger injection in onAttach; setPresenter can replace it later.
   */
  @Inject
  lateinit var presenter : FollowPresenter

  /**
   * Set in onAttach; the callbacks check it for null before touching the UI.
   */
  private var activity: MessageActivity? = null

  private lateinit var adapter : FansAdapter // 数据列表的适配器

  private val FANS_TYPE = 0       // 数据类型-粉丝
  private val ATTENTION_TYPE = 1  // 数据类型-关注
  private var type = ATTENTION_TYPE // 初始状态为关注

  /**
   * One-based page counter. It is set to 1 on refresh and raised by one before each load-more
   * request, so finishLoading can use pageIndex == 1 to tell a refresh from a load-more.
   */
  private var pageIndex = 1
  private var pageSize = 15
  private var loadingMore = false // 加载更多请求未返回时为 true，失败时回退页码

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return LayoutInflater.from(context).inflate(R.layout.fragment_friends_center, container, false)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    CommonUtils.logMessage("onActivityCreated", logTag)
    super.onActivityCreated(savedInstanceState)

    setupList()
    loadInitialData()
  }

  override fun onAttach(context: Context?) {
    super.onAttach(context)
    // A host that is not a MessageActivity, or a null context, throws here.
    activity = context as MessageActivity

    // Builds the component around a module holding this fragment and injects presenter, so the
    // list listeners have a presenter to call.
    FansFragmentComponent.builder()
        .fansModule(FansModule(this)).build().inject(this)
  }

  override fun onResume() {
    super.onResume()
  }


  override fun onDestroy() {
    super.onDestroy()
  }

  // 初始化数据列表，及相关按钮的监听器
  private fun setupList() {
    // The adapter is created here, so setupList must run before any loadData or presenter callback
    // touches it.
    adapter = FansAdapter(activity)
    adapter.setShowHeaders(false)

    // view is only non-null after onCreateView, which is why this runs from onActivityCreated;
    // with a null view every lookup here does nothing.
    view?.findViewById<RecyclerView?>(R.id.data_recyclerview)?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
    view?.findViewById<RecyclerView?>(R.id.data_recyclerview)?.adapter = adapter

    // 上拉加载更多
    view?.findViewById<SmartRefreshLayout?>(R.id.pull_to_refresh)?.setOnLoadMoreListener(object : OnLoadMoreListener {
      override fun onLoadMore(it: RefreshLayout) {
        loadData(false)
      }
    })

    // 下拉刷新
    view?.findViewById<SmartRefreshLayout?>(R.id.pull_to_refresh)?.setOnRefreshListener(object : OnRefreshListener {
      override fun onRefresh(it: RefreshLayout) {
        loadData(true)
      }
    })

    // 关注按钮点击的监听器
    adapter.setAttentionListener(object : ResultDispatcher { // 关注按钮点击事件的回调处理方法
      // The adapter's callback is handed on unchanged, so the presenter reports the follow result
      // straight back to the adapter.
      override fun dispatchResult(success: Boolean, userId: Int, callback: ResultCallback) {
        if (success) { // 已关注时点击，取消关注
          presenter.unfollow(userId, callback)
        } else { // 未关注时，点击关注
          presenter.follow(userId, callback)
        }
      }
    })

    // 数据列表 item 点击的监听器
    adapter.setItemClickListener(object : FansAdapter.OnFanClickListener {
      override fun onFanClick(bean: FansBean?) {
        // bean!! throws if the adapter reports a click with a null bean.
        startActivity(Intent(activity, ChatActivity::class.java)
            .putExtra("user_id", bean!!.attent_id)
            .putExtra("user_name", bean.nick_name)
            .putExtra("has_focus", bean.is_attent))
      }

    })
  }

  private fun loadInitialData() {
    // Replaces the ATTENTION_TYPE initial value. A missing "TYPE" key gives FANS_TYPE.
    // A null arguments bundle throws.
    type = arguments!!.getInt("TYPE", FANS_TYPE)
    // autoRefresh fires the refresh listener, so the first load also goes through loadData(true).
    view?.findViewById<SmartRefreshLayout?>(R.id.pull_to_refresh)?.autoRefresh()
  }

  private fun loadData(isClear: Boolean) { // isClear 为 true 时从第一页重新加载
    // The adapter mode is set again on every load so that it always matches type.
    adapter.setMode(type)
    // Example: a load-more while on page 2 sets loadingMore true and requests page 3; if that
    // fails, undoLoadMore returns pageIndex to 2.
    loadingMore = !isClear
    // A type other than 0 or 1 sends no request.
    if (type == FANS_TYPE) {
      loadFans(isClear)
    } else if (type == ATTENTION_TYPE) {
      loadAttention(isClear)
    }
  }

  private fun loadFans(clean: Boolean) {
    if (clean) {
      pageIndex = 1
      adapter.clearFans()
    } else {
      pageIndex ++
    }

    activity?.showProgress(true, false)
      presenter.loadFans(pageIndex, pageSize)
  }

  private fun loadAttention(clean: Boolean) {
    if (clean) {
      pageIndex = 1
      adapter.clearFans()
    } else {
      pageIndex ++
    }

    activity?.showProgress(true, false)
      presenter.loadFollows(pageIndex, pageSize)
  }

  /**
   * Both display callbacks only append; the old rows were already cleared in loadFans or
   * loadAttention when a refresh started. An empty page leaves the adapter unchanged.
   */
  override fun showFans(fansList: List<FansBean?>) {
    activity?.showProgress(false)

    if (fansList.isEmpty()) {
      return
    }
    adapter.appendFans(fansList)
  }

  override fun appendFans(fansList: List<FansBean?>) {
    activity?.showProgress(false)

    if (fansList.isEmpty()) {
      return
    }
    adapter.appendFans(fansList)
  }

  override fun showRequestFailed() {
    // Once the host is gone or finishing, the failure is ignored.
    if (activity == null || activity!!.isFinishing) {
      return
    }

    activity?.showProgress(false)
    undoLoadMore()
    view?.findViewById<SmartRefreshLayout?>(R.id.pull_to_refresh)?.closeHeaderOrFooter()
  }

  // 加载更多失败时回退页码，以便重试同一页；关注按钮的结果也会走到这里，此时不回退
  private fun undoLoadMore() {
    // The pageIndex > 1 check keeps the counter from going below the first page.
    if (loadingMore && pageIndex > 1) {
      pageIndex --
    }
    loadingMore = false
  }

  override fun showError(resp: Resp<*>?) {
    if (activity == null || activity!!.isFinishing) {
      return
    }

    activity?.showProgress(false)
    undoLoadMore()
    activity?.handleApiError(resp)
  }

  /**
   * Example: a refresh leaves pageIndex at 1 and closes the header; a load-more that reached page
   * 3 closes the footer. When noMore is true, further loading is marked as exhausted.
   */
  override fun finishLoading(noMore: Boolean) {
    if (activity == null || activity!!.isFinishing) {
      return
    }

    loadingMore = false
    if (pageIndex == 1) { // 下拉刷新
      if (noMore) {
        view?.findViewById<SmartRefreshLayout?>(R.id.pull_to_refresh)?.finishRefreshWithNoMoreData()
      } else {
        view?.findViewById<SmartRefreshLayout?>(R.id.pull_to_refresh)?.finishRefresh()
      }
    } else { // 上拉加载
      if (noMore) {
        view?.findViewById<SmartRefreshLayout?>(R.id.pull_to_refresh)?.finishLoadMoreWithNoMoreData()
      } else {
        view?.findViewById<SmartRefreshLayout?>(R.id.pull_to_refresh)?.finishLoadMore()
      }
    }
  }

  override fun setPresenter(presenter: FansContract.FansPresenter) {
    // Any presenter that is not a FollowPresenter makes this cast throw.
    this.presenter = presenter as FollowPresenter
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
