/*
 * Shows a paged list of earning records with a running total, loaded through
 * api.iotApi().toGetDetailList and grouped under sticky year-and-month headers. onCreate sets the
 * layout, then the toolbar, then initViews, which wires the refresh layout, decorations and
 * adapter and starts an automatic refresh, and then the retry listeners. Each response replaces or
 * extends the adapter's items and copies them into dataList, which the header callback reads by
 * position. The outcome of every request decides which one of four panels is visible: the list,
 * the empty state, the reload panel or the network error panel. The page counter moves forward
 * after each page that is shown and goes back to 1 on refresh.
 */
package com.alrevo.run.iot

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.alrevo.run.MainIndexActivity
import com.alrevo.run.R
import com.alrevo.run.adapter.CharmRecordAdapter
import com.alrevo.run.adapter.MoneyRecordAdapter
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.iot.model.IotMoneyDetailBean
import com.alrevo.run.iot.model.IotMoneyDetailInfoBean
import com.alrevo.run.mine.activity.PersonalWalletActivity
import com.alrevo.run.model.CharmRecordDataBean
import com.alrevo.run.model.Resp
import com.alrevo.run.running.RecyclerFooterAdjuster
import com.alrevo.run.running.RunningActivity
import com.alrevo.run.user.CompleteInfoActivity
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.util.UiUtils
import com.alrevo.run.widget.BottomSpacingItemDecoration
import com.alrevo.run.widget.decoration.OnHeaderClickListener
import com.alrevo.run.widget.decoration.SectionCallback
import com.alrevo.run.widget.decoration.StickyHeaderDecoration

import kotlinx.android.synthetic.main.activity_moneymaking_detail.*

import retrofit2.Call
import retrofit2.Callback

/**
 * onItemClick from CharmRecordAdapter.CharmRecordClickListener has an empty body, so clicks routed
 * through that interface do nothing here.
 */
class IotMoneyMakingDetailActivity : BaseActivity(), CharmRecordAdapter.CharmRecordClickListener {
    /**
     * This starts false and nothing in this class assigns it, so onBackPressed takes the default
     * branch.
     */
    private var fromMainIndex: Boolean = false
    private var recyclerView: RecyclerView? = null
    /**
     * initViews creates this adapter; the response handler and clearData dereference it with !!.
     */
    var recordAdapter: MoneyRecordAdapter<MoneyRecordAdapter.RecordViewHolder>? = null
    /**
     * initViews captures these and passes them unchanged to RecyclerFooterAdjuster.
     */
    var recyclerLayoutParams: ViewGroup.LayoutParams? = null
    /**
     * This is written once, after the first global layout pass.
     */
    private var measuredHeight: Int = 0
    private val tag = javaClass.simpleName
    /**
     * This is the page number actually sent to the server. After a refresh receives page 1 it
     * becomes 2, so the next load-more requests page 2.
     */
    private var page = 1
    /**
     * This is sent as the request size and is also the threshold for a full load-more page.
     */
    private var pageSize = 10
    /**
     * firstPage and loadMoreType are passed only as pageNo, which picks between replacing and
     * appending items; the request itself sends page.
     */
    private val firstPage = 1
    private val loadMoreType = 2
    /**
     * This mirrors the adapter's items so the sticky header callback can read year and month by
     * position; it must be refilled after every adapter change.
     */
    val dataList = ArrayList<IotMoneyDetailInfoBean>()
    /**
     * At -1, this value is handed to setSelectedPosition when the adapter is created.
     */
    private var lastPosition = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The synthetic view references used by the init methods resolve only after the content
        // view is set.
        setContentView(R.layout.activity_moneymaking_detail)
        initToolbar()
        initViews()
        initRetryListeners()
    }


    private fun initToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.navigationIcon = ResourcesCompat.getDrawable(resources, R.drawable.navbar_return, theme)
        toolbar.setNavigationOnClickListener { v ->
            onBackPressed()
        }
        StatusBarUtil.setTranslucentWithPadding(null, this, toolbar)
        setStatusColorForToolBar(toolbar)
        val textTitle = findViewById<View>(R.id.toolbar_title) as TextView
        // The title is set to 20sp, not bold, with fixed text.
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        textTitle.paint.isFakeBoldText = false
        textTitle.text = "跑鞋赚钱计划"
        StatusBarUtil.setLightStatusBarMode(this)
    }


    /**
     * Both retry buttons show the list, hide the other three panels and reload from page 1; the
     * info row opens the wallet screen.
     */
    private fun initRetryListeners() {
        refresh.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                rv_record_data.visibility = View.VISIBLE
                ll_empty_data.visibility = View.GONE
                ll_net_reload.visibility = View.GONE
                ll_net_error.visibility = View.GONE
                refreshList()
            }
        })
        reload_refresh.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                rv_record_data.visibility = View.VISIBLE
                ll_empty_data.visibility = View.GONE
                ll_net_reload.visibility = View.GONE
                ll_net_error.visibility = View.GONE
                refreshList()
            }
        })
        rl_info_detail.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity(Intent(this@IotMoneyMakingDetailActivity, PersonalWalletActivity::class.java))
            }
        })
    }

    /**
     * The listener is set again on every resume. user!!.need_complete!! throws if either value is
     * null, and both branches finish this activity after starting the next one.
     */
    override fun onResume() {
        super.onResume()
        tv_to_run.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (user!!.need_complete!!) {
                    startActivity(Intent(baseContext, CompleteInfoActivity::class.java))
                    finish()
                } else {
                    startActivity(Intent(this@IotMoneyMakingDetailActivity, RunningActivity::class.java))
                    finish()
                }
            }
        })
    }

    private fun refreshList() {
        // Resetting page first makes the request ask for page 1, matching the firstPage branch.
        page = 1
        loadDetailList(firstPage, refreshLayout)
    }


    /**
     * page selects which page the server returns; pageNo only decides whether the result replaces
     * or extends the list.
     */
    private fun loadDetailList(pageNo: Int, refreshLayout: RefreshLayout) {
        api.iotApi().toGetDetailList(page, pageSize).enqueue(object : Callback<Resp<IotMoneyDetailBean>> {
            override fun onFailure(call: Call<Resp<IotMoneyDetailBean>>, t: Throwable) {
                CommonUtils.logError(t, tag)
                refreshLayout.closeHeaderOrFooter()
                // This empties both dataList and the adapter so the headers and rows stay
                // consistent.
                clearData()
                rv_record_data.visibility = View.GONE
                ll_empty_data.visibility = View.GONE
                ll_net_reload.visibility = View.GONE
                ll_net_error.visibility = View.VISIBLE
            }


            // HTTP failure or a null body shows the error panel. A code other than 1 or null data
            // shows the reload panel. An empty list on page 1 shows the empty state.
            override fun onResponse(call: Call<Resp<IotMoneyDetailBean>>, response: retrofit2.Response<Resp<IotMoneyDetailBean>>) {
                if (response.isSuccessful && response.body() != null) {
                    if (response.body()?.code == 1 && response.body()?.data != null) {
                        val data = response.body()?.data!!
                        tv_money_total.text = "您的跑鞋累计赚钱: " + data.info.money + "元"
                        val dataList = data.list
                        // An empty list still counts as success when page > 1. For example, with
                        // page = 3 and an empty list, the list stays visible, page becomes 4,
                        // nothing is appended and load-more ends with no more data.
                        if (dataList != null && (dataList.isNotEmpty() || page > 1)) {
                            rv_record_data.visibility = View.VISIBLE
                            ll_empty_data.visibility = View.GONE
                            ll_net_reload.visibility = View.GONE
                            ll_net_error.visibility = View.GONE
                            // The increment happens before branching, so the next load-more asks
                            // for the page after this one.
                            page++
                            if (pageNo == firstPage) {
                                recordAdapter!!.setItems(dataList)
                                this@IotMoneyMakingDetailActivity.dataList.clear()
                                // The cast copies the adapter's current items into the field
                                // dataList, not into the local dataList declared above.
                                this@IotMoneyMakingDetailActivity.dataList.addAll(recordAdapter!!.getItems() as Collection<IotMoneyDetailInfoBean>)
                                recyclerView?.scrollToPosition(0)
                                // A first page with fewer than 10 items, such as 7, closes the
                                // refresh and disables further loading.
                                if (recordAdapter!!.getItems().size < 10) {
                                    refreshLayout.finishRefreshWithNoMoreData()
                                } else {
                                    refreshLayout.finishRefresh()
                                }
                            } else {
                                recordAdapter!!.addItems(dataList)
                                this@IotMoneyMakingDetailActivity.dataList.clear()
                                this@IotMoneyMakingDetailActivity.dataList.addAll(recordAdapter!!.getItems() as Collection<IotMoneyDetailInfoBean>)
                                // The local dataList is the page just received. For example, 10
                                // items leave load-more enabled, while 4 items end it.
                                if (dataList.isEmpty() || dataList.size < pageSize) {
                                    refreshLayout.finishLoadMoreWithNoMoreData()
                                } else {
                                    refreshLayout.finishLoadMore()
                                }
                            }
                        } else {
                            // The load-to-run button is hidden in this empty state along with the
                            // other panels.
                            refreshLayout.finishRefreshWithNoMoreData()
                            rv_record_data.visibility = View.GONE
                            ll_empty_data.visibility = View.VISIBLE
                            tv_empty_descrption.text = "这里空空如也，跟脸一样干净"
                            ll_net_reload.visibility = View.GONE
                            tv_to_run.visibility = View.GONE
                            ll_net_error.visibility = View.GONE
                        }
                    } else {
                        refreshLayout.closeHeaderOrFooter()
                        rv_record_data.visibility = View.GONE
                        ll_empty_data.visibility = View.GONE
                        ll_net_reload.visibility = View.VISIBLE
                        ll_net_error.visibility = View.GONE
                        clearData()
                    }
                } else {
                    refreshLayout.closeHeaderOrFooter()
                    rv_record_data.visibility = View.GONE
                    ll_empty_data.visibility = View.GONE
                    ll_net_reload.visibility = View.GONE
                    ll_net_error.visibility = View.VISIBLE
                    clearData()
                }
            }
        })
    }

    /**
     * The adapter must already exist when this runs.
     */
    fun clearData() {
        dataList.clear()
        recordAdapter!!.clearItems()
    }

    override fun onBackPressed() {
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainIndexActivity forward and removes the
        // activities above it.
        if (fromMainIndex) {
            val intent = Intent(this, MainIndexActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
        } else {
            super.onBackPressed()
        }
    }

    private fun initViews() {
        recyclerView = findViewById<View>(R.id.rv_record_data) as RecyclerView
        recyclerLayoutParams = recyclerView?.layoutParams
        // With auto load-more off, the next page loads only when the user pulls up.
        refreshLayout.setEnableAutoLoadMore(false)
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                page = 1
                loadDetailList(firstPage, refreshlayout)
            }
        })
        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshlayout: RefreshLayout) {
                // Passing loadMoreType makes the response append items instead of replacing them.
                loadDetailList(loadMoreType, refreshLayout)
            }
        })
        // This fires onRefresh, which performs the first load of page 1.
        refreshLayout.autoRefresh()
        val decoration = StickyHeaderDecoration.Builder.create(object : SectionCallback {
            // Rows with equal year-plus-month strings share one header; positions past the end of
            // dataList return null.
            override fun getHeaderName(position: Int): String? {
                return if (dataList.size > position) "" + dataList[position].year + dataList[position].month else null
            }

            // A new header view is inflated on each call and filled from the row's year and month.
            override fun getHeaderView(position: Int): View? {
                if (dataList.size > position) {
                    val customView = layoutInflater.inflate(R.layout.item_moneymaking_record_header, null, false)
                    val headerText = customView.findViewById<View>(R.id.item_charm_record_header_month) as TextView
                    headerText.text = "${dataList[position].year}年 ${dataList[position].month}月"
                    return customView
                }
                return null
            }
        })
                .setHeaderHeight(UiUtils.dpToPx(26f))
                .setSticky(true)
                .setDividerHeight(UiUtils.dpToPx(0f))
                .setSticky(true)
                .setOnHeaderClickListener(OnHeaderClickListener { })
                .build()
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView?.layoutManager = layoutManager
        recyclerView?.addItemDecoration(decoration)
        recordAdapter = MoneyRecordAdapter()
        // lastPosition is still -1 at this point.
        recordAdapter?.setSelectedPosition(lastPosition)
        recyclerView?.addItemDecoration(BottomSpacingItemDecoration(4))
        recyclerView?.adapter = recordAdapter
        // The listener removes itself on the first layout, so the height is measured once. It then
        // installs RecyclerFooterAdjuster as the refresh layout's multi listener.
        recyclerView?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                recyclerView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                measuredHeight = recyclerView!!.measuredHeight
                refreshLayout.setOnMultiListener(RecyclerFooterAdjuster(recyclerLayoutParams!!, recyclerView!!, measuredHeight))
            }
        })

    }

    /**
     * This does nothing, so record clicks are ignored.
     */
    override fun onItemClick(view: View, record: CharmRecordDataBean?) {
    }

}
