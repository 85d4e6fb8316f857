/*
 * Shows the user's charm value records as a paged, pull-to-refresh list grouped under sticky month
 * headers. The automatic refresh at startup, pull-down and both retry buttons call loadCharms in
 * refresh mode from page 1, while pull-up calls it in load-more mode for the next page. Each
 * response either fills the adapter and the records mirror that the header callbacks read, or
 * switches the screen to the empty, reload or network-error panel. The page, pageSize, year, month
 * and loading fields are shared by these requests and the refresh layout's callbacks.
 */
package com.alrevo.run.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.alrevo.run.MainIndexActivity
import com.alrevo.run.R
import com.alrevo.run.adapter.CharmRecordAdapter
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.CharmRecordDataBean
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.running.RecyclerFooterAdjuster
import com.alrevo.run.running.RunningActivity
import com.alrevo.run.user.CompleteInfoActivity
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.util.UiUtils
import com.alrevo.run.widget.BottomSpacingItemDecoration
import com.alrevo.run.widget.recycler.OnItemClickListener
import com.alrevo.run.widget.decoration.SectionCallback
import com.alrevo.run.widget.decoration.StickyHeaderDecoration

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity holds the list state that the network callbacks and the sticky header callbacks
 * share, and it receives the adapter's record click callback.
 */
class CharmRecordsActivity : BaseActivity(), CharmRecordAdapter.CharmRecordClickListener {
    /**
     * When true, onBackPressed opens MainIndexActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes
     * this screen instead of taking the default back path.
     */
    private var fromMainIndex: Boolean = false
    private var recyclerView: RecyclerView? = null
    /**
     * Created in initRecyclerView. The response and reset paths dereference it with !!, so they
     * must not run before initRecyclerView has assigned it.
     */
    var adapter: CharmRecordAdapter<CharmRecordAdapter.CharmRecordViewHolder>? = null
        private set
    private var year: Int = 0
    private var month: Int = 0
    /**
     * Every response and every failure clears this flag. If it is set when a pull-down refresh
     * starts, the refresh keeps the current year, month and page instead of resetting them.
     */
    private var loading = false

    /**
     * The list's layout params as read before the first layout; they are later handed to the
     * footer adjuster together with the measured height.
     */
    var listLayoutParams: ViewGroup.LayoutParams? = null
        private set
    private var listHeight: Int = 0
    private val tag = javaClass.simpleName
    /**
     * The next page to request. Each full refresh resets it to 1, and each accepted response
     * advances it by one, so after the first page has loaded it reads 2.
     */
    private var page = 1
    /**
     * Sent with each request, then replaced by the pageSize the server returns.
     */
    private var pageSize = 10
    /**
     * Mode codes passed to loadCharms to choose between replacing the list and appending to it.
     */
    private val refreshMode = 1
    private val loadMoreMode = 2
    /**
     * Mirror of the adapter's records. It is rebuilt after every load and cleared by resetList, so
     * the header callbacks can look up year, month and monthly charm by position.
     */
    val records = ArrayList<CharmRecordDataBean>()
    private var selectedPosition = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_charm_records)
        // The toolbar is set up first. initRecyclerView then creates the adapter and triggers the
        // first automatic refresh.
        initToolbar()
        // 初始化RecyclerView
        initRecyclerView()
        //绑定刷新
        bindRetryClicks()
    }

    /**
     * Hides the action bar's own title so that only the custom title view shows. The navigation
     * icon is routed to onBackPressed, so the MainIndexActivity rule applies there too.
     */
    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowTitleEnabled(false)
        }
        toolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.navbar_return, getTheme()))
        toolbar!!.setNavigationOnClickListener { onBackPressed() }
        StatusBarUtil.setTranslucentWithPadding(null, this, toolbar)
        setStatusColorForToolBar(toolbar)

        val title = findViewById<View>(R.id.toolbar_title) as TextView
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)//设置字体大小
        val tp = title.paint
        tp.setFakeBoldText(false)
        title.setText(R.string.txt_charm_value)

        StatusBarUtil.setLightStatusBarMode(this)
    }


    /**
     * Both the refresh and reload_refresh buttons restore the list, hide all three state panels
     * and then call refresh, so a retry always starts from page 1 with year and month 0.
     */
    private fun bindRetryClicks() {
        findViewById<View>(R.id.refresh).setOnClickListener {
            findViewById<View>(R.id.rv_record_data).visibility = View.VISIBLE
            findViewById<View>(R.id.ll_empty_data).visibility = View.GONE
            findViewById<View>(R.id.ll_net_reload).visibility = View.GONE
            findViewById<View>(R.id.ll_net_error).visibility = View.GONE
            refresh()
        }

        findViewById<View>(R.id.reload_refresh).setOnClickListener {
            findViewById<View>(R.id.rv_record_data).visibility = View.VISIBLE
            findViewById<View>(R.id.ll_empty_data).visibility = View.GONE
            findViewById<View>(R.id.ll_net_reload).visibility = View.GONE
            findViewById<View>(R.id.ll_net_error).visibility = View.GONE

            refresh()
        }
    }

    /**
     * The run button's listener is attached again on each resume. need_complete is read at click
     * time and sends the user either to CompleteInfoActivity or to RunningActivity, and this
     * screen finishes in both cases.
     */
    override fun onResume() {
        super.onResume()
        findViewById<View>(R.id.tv_to_run).setOnClickListener(View.OnClickListener {
            if (user?.need_complete!!) {//判断用户信息是否完善
                startActivity(Intent(baseContext, CompleteInfoActivity::class.java))
                finish()
            } else {
                startActivity(Intent(this@CharmRecordsActivity, RunningActivity::class.java))
                finish()
            }
        })
    }

    /**
     * Full reload outside the pull gesture. It resets page, then loads all records (year and month
     * 0) in refresh mode so the refresh layout can finish its header.
     */
    private fun refresh() {
        page = 1
        loadCharms(0, 0, refreshMode, findViewById<SmartRefreshLayout>(R.id.refreshLayout))

    }

    /**
     * Fetches one page for the given year and month using the current page and pageSize. The
     * response leads to one of four results: the list is shown, the empty panel appears, the
     * reload panel appears (a code other than 1 or missing data), or the network error panel
     * appears (HTTP failure or missing body).
     */
    private fun loadCharms(year: Int, month: Int, mode: Int, refreshLayout: RefreshLayout?) {
        api.getCharmService().getCharmList(year, month,page, pageSize).enqueue(object : Callback<Resp<OfficialEventList<CharmRecordDataBean>>> {
            override fun onResponse(call: Call<Resp<OfficialEventList<CharmRecordDataBean>>>, response: Response<Resp<OfficialEventList<CharmRecordDataBean>>>) {
                if (loading) {
                    loading = false
                }
                if (response.isSuccessful && response.body() != null) {
                    if (response.body()!!.code == 1 && response.body()!!.data != null) {
                        // A non-null list is accepted when it has items or when this is not the
                        // first page; an empty first page shows the empty panel instead. Example:
                        // page 3 returns no items, so the load-more branch runs, page becomes 4
                        // and the footer reports no more data.
                        if (response.body()!!.data!!.list != null && (!response.body()!!.data!!.list!!.isEmpty() || page > 1)) {
                            findViewById<View>(R.id.rv_record_data).visibility = View.VISIBLE
                            findViewById<View>(R.id.ll_empty_data).visibility = View.GONE
                            findViewById<View>(R.id.ll_net_reload).visibility = View.GONE
                            findViewById<View>(R.id.ll_net_error).visibility = View.GONE

                            // page advances before the mode branch, so the next load-more asks for
                            // the following page.
                            page++
                            pageSize=response.body()!!.data!!.pageSize
                            // Refresh replaces the adapter contents, re-syncs records from the
                            // adapter and scrolls back to the top.
                            if (mode == refreshMode) {
                                adapter!!.replaceRecords(response.body()!!.data!!.list!!)
                                records.clear()
                                records.addAll(adapter!!.getRecords())
                                //扫描到顶部
                                recyclerView?.scrollToPosition(0)
                                // Fewer than 10 items is treated as the last page. For example, 7
                                // items ends the refresh in the no-more-data state, while 10 or
                                // more leaves load-more available.
                                if (response.body()!!.data != null && response.body()!!.data!!.list != null && response.body()!!.data!!.list!!.size >= 10) {
                                    refreshLayout?.finishRefresh()
                                } else {
                                    refreshLayout?.finishRefreshWithNoMoreData()
                                }
                            } else {
                                // Load-more appends the new rows, then rebuilds records from the
                                // adapter so that header positions match them.
                                adapter!!.addRecords(response.body()!!.data!!.list!!)
                                records.clear()
                                records.addAll(adapter!!.getRecords())
                                if (response.body()!!.data!!.list != null && !response.body()!!.data!!.list!!.isEmpty()) {
                                    refreshLayout?.finishLoadMore()
                                } else {
                                    refreshLayout!!.finishLoadMoreWithNoMoreData()
                                }
                            }
                        } else {
                            // Empty first page: shows the empty panel with its message and hides
                            // the run button, then closes any open header or footer.
                            findViewById<View>(R.id.rv_record_data).visibility = View.GONE
                            findViewById<View>(R.id.ll_empty_data).visibility = View.VISIBLE
                            (findViewById<View>(R.id.tv_empty_descrption) as TextView).setText("这里空空如也，跟脸一样干净")
                            findViewById<View>(R.id.ll_net_reload).visibility = View.GONE
                            findViewById<View>(R.id.tv_to_run).setVisibility(View.GONE)
                            findViewById<View>(R.id.ll_net_error).visibility = View.GONE
                            refreshLayout?.closeHeaderOrFooter()
                        }
                    } else {
                        // The server sent a code other than 1 or no data. The list is cleared and
                        // the reload panel is offered.
                        findViewById<View>(R.id.rv_record_data).visibility = View.GONE
                        findViewById<View>(R.id.ll_empty_data).visibility = View.GONE
                        findViewById<View>(R.id.ll_net_reload).visibility = View.VISIBLE
                        findViewById<View>(R.id.ll_net_error).visibility = View.GONE

                        refreshLayout?.closeHeaderOrFooter()
                        resetList()
                    }
                } else {
                    // HTTP error or empty body: the list is cleared and the network error panel is
                    // shown.
                    findViewById<View>(R.id.rv_record_data).visibility = View.GONE
                    findViewById<View>(R.id.ll_empty_data).visibility = View.GONE
                    findViewById<View>(R.id.ll_net_reload).visibility = View.GONE
                    findViewById<View>(R.id.ll_net_error).visibility = View.VISIBLE

                    refreshLayout?.closeHeaderOrFooter()
                    resetList()
                }
            }

            // A transport failure is logged under this activity's class name and then handled like
            // an HTTP error, which includes clearing rows that were already loaded.
            override fun onFailure(call: Call<Resp<OfficialEventList<CharmRecordDataBean>>>, t: Throwable) {
                CommonUtils.logError(t, tag)
                if (loading) {
                    loading = false
                }
                refreshLayout?.closeHeaderOrFooter()
                resetList()
                findViewById<View>(R.id.rv_record_data).visibility = View.GONE
                findViewById<View>(R.id.ll_empty_data).visibility = View.GONE
                findViewById<View>(R.id.ll_net_reload).visibility = View.GONE
                findViewById<View>(R.id.ll_net_error).visibility = View.VISIBLE

            }
        })
    }



    /**
     * Empties both the mirror and the adapter, so header lookups and rows stay in step.
     */
    fun resetList() {
        records.clear()
        adapter!!.clearRecords()
    }



    override fun onBackPressed() {
        if (fromMainIndex) {
            val intent = Intent(this, MainIndexActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Connects pull-down and pull-up to loadCharms, builds the sticky month headers, attaches the
     * adapter and, after the first layout, installs the footer adjuster.
     */
    private fun initRecyclerView() {
        recyclerView = findViewById<View>(R.id.rv_charm_records) as RecyclerView
        listLayoutParams = recyclerView?.layoutParams
        val refreshLayout = findViewById<View>(R.id.refreshLayout) as RefreshLayout
        // Load-more runs only when the user pulls up, never automatically at the end of the list.
        refreshLayout.setEnableAutoLoadMore(false)
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                // While loading is set, the refresh reuses the current year, month and page.
                // Otherwise it resets year and month to 0 and starts again at page 1.
                if (loading) {
                    loadCharms(year, month, refreshMode, refreshlayout)
                } else {
                    year=0
                    month=0
                    page = 1
                    loadCharms(0, 0, refreshMode, refreshlayout)
                }
            }
        })
        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshlayout: RefreshLayout) {
                loadCharms(year, month, loadMoreMode, refreshLayout)
            }
        })
        // Starts the first refresh through onRefresh above. The adapter is assigned further down
        // in this method, before the asynchronous response callback can run.
        refreshLayout.autoRefresh()

        // Add the sticky headers decoration
        val decoration = StickyHeaderDecoration.Builder.create(object : SectionCallback {


            // The header key joins the row's year and month; rows with the same key share one
            // header, and positions beyond the records mirror get null.
            override fun getHeaderName(position: Int): String? {
                return if (records.size > position) records[position].year.toString() + "" + records[position].month else null
            }

            // Inflates a header that shows the row's year and month with 年 and 月 suffixes, plus
            // that month's charm total from monthChram.
            override fun getHeaderView(position: Int): View? {
                if (records.size > position) {
                    val view = layoutInflater.inflate(R.layout.item_charm_record_header, null, false)
                    val tvHeader = view.findViewById<TextView>(R.id.item_charm_record_header_month)
                    tvHeader.text = records[position].year.toString() + "年 " + records[position].month + "月"

                    val tvMonth = view.findViewById<TextView>(R.id.item_charm_record_month_num)
                    tvMonth.text = records[position].monthChram.toString()
                    return view
                }
                return null
            }
        }).setHeaderHeight(UiUtils.dpToPx(60f))
                .setSticky(true)
                .setDividerHeight(UiUtils.dpToPx(0f))
                .setSticky(true)
                .setOnHeaderClickListener { position ->

                }
                .build()
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView?.addOnItemTouchListener(object :OnItemClickListener(){
            override fun onItemDoubleClick(vh: RecyclerView.ViewHolder, position: Int) {

            }

            override fun onItemLongClick(vh: RecyclerView.ViewHolder, position: Int) {

            }

            override fun onItemClick(vh: RecyclerView.ViewHolder, position: Int) {

            }
        })
        recyclerView?.layoutManager = layoutManager
        recyclerView?.addItemDecoration(decoration)
        adapter = CharmRecordAdapter()
        adapter?.setSelectedPosition(selectedPosition)
        recyclerView?.addItemDecoration(BottomSpacingItemDecoration(4))
        recyclerView?.adapter = adapter

        // Once the list is laid out, hand its measured height to the footer adjuster
        val vto = recyclerView?.viewTreeObserver
        // The listener removes itself on its first call. The height is therefore read once, after
        // the first layout, when measuredHeight holds the laid-out size.
        vto?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                recyclerView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                listHeight = recyclerView!!.measuredHeight
                // The adjuster gets the saved layout params, the list and that height, and is
                // registered as the refresh layout's multi listener.
                val footerAdjuster = RecyclerFooterAdjuster(listLayoutParams!!, recyclerView!!, listHeight)
                refreshLayout.setOnMultiListener(footerAdjuster)
            }
        })
    }

    override fun onItemClick(view: View, position: CharmRecordDataBean?) {

    }
}
