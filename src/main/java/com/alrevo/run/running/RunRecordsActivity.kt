/*
 * Shows the user's run history as a paged list under sticky year-and-month headers, and uploads
 * runs still held in the local sync cache. The refresh layout drives requestRecords. A pull-down
 * reloads from the top, or from a month picked in the dialog, and a pull-up appends the next page.
 * fetchYearList fills yearRecords for the month picker that a header tap opens. dataList mirrors
 * the adapter's items, so the header decoration and the picker can read year and month by
 * position. resubmit reads the first cached track from TracksProvider on a worker thread and fills
 * sync and syncData; uploadRunRecord then posts them and, on success, drops that entry and repeats
 * after five seconds while entries remain.
 */
package com.alrevo.run.running

import android.app.AlertDialog
import android.content.ContentUris
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.sina.weibo.sdk.utils.MD5
import com.alrevo.run.MainIndexActivity
import com.alrevo.run.adapter.RunRecordAdapter
import com.alrevo.run.adapter.RunRecordAdapter.OnRecordClickListener
import com.alrevo.run.adapter.RunRecordAdapter.RunRecordViewHolder
import com.alrevo.run.adapter.RunRecordMonthAdapter
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.base.dialog.ResultDialog
import com.alrevo.run.iot.contract.ConnectContract
import com.alrevo.run.iot.presenter.SyncPresenter
import com.alrevo.run.mine.model.http.DynamicEntity
import com.alrevo.run.model.Resp
import com.alrevo.run.model.RunFlagBean
import com.alrevo.run.model.RunRecordAll
import com.alrevo.run.model.RunRecordAll.RunRecordAllDetail
import com.alrevo.run.model.RunRecordSummay
import com.alrevo.run.model.RunRecordSummay.RunRecordItem
import com.alrevo.run.model.RunRecords.CountStepFreq
import com.alrevo.run.model.RunRecords.PointNew
import com.alrevo.run.model.RunRecords.Sync
import com.alrevo.run.model.SyncData
import com.alrevo.run.model.SyncResult
import com.alrevo.run.model.TrackKiolmeterPoint
import com.alrevo.run.provider.TracksProvider
import com.alrevo.run.R
import com.alrevo.run.user.CompleteUserInfoActivity
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.util.SyncCache
import com.alrevo.run.util.UiUtils
import com.alrevo.run.widget.EmojiTextVew
import com.alrevo.run.widget.NoticeDialog
import com.alrevo.run.widget.SubmitProgressDialog
import com.alrevo.run.widget.decoration.OnHeaderClickListener
import com.alrevo.run.widget.decoration.SectionCallback
import com.alrevo.run.widget.decoration.StickyHeaderDecoration

import java.io.ByteArrayOutputStream
import java.io.OutputStreamWriter
import java.io.Serializable
import java.nio.charset.Charset
import java.text.DecimalFormat
import java.util.Collections

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Serves as the record list's click listener and as the ConnectContract.View2 that SyncPresenter
 * reports to. Of the View2 callbacks, only onSuccess and showProgress contain code.
 */
class RunRecordsActivity : BaseActivity(), OnRecordClickListener, ConnectContract.View2 {
    /**
     * maxSpeed, duration, distance, avgSpeed and startTime are fields, not locals, because
     * resubmit's worker thread fills them in several steps. fillSyncData reads maxSpeed and
     * minSpeed afterwards.
     */
    var maxSpeed: Float = 0.toFloat()
    var duration: Long = 0
    var distance: Double = 0.toDouble()
    var avgSpeed: Float = 0.toFloat()
    var startTime: Long = 0
    /**
     * Set to the row count of the point query on each resubmit.
     */
    private var pointCount: Int = 0
    private var recyclerView: RecyclerView? = null
    var adapter: RunRecordAdapter<RunRecordViewHolder>? = null
        private set
    /**
     * Page number sent by the next load-more. Each successful response sets it to the server's
     * pages value plus one.
     */
    private var page: Int = 0
    /**
     * Year and month item of the month picked in the dialog. They are passed as the first two
     * request arguments so that a refresh starts at that month. Zero for both means no anchor.
     */
    private var startIndex: Int = 0
    private var startOffset: Int = 0
    /**
     * Set only by a month pick, and cleared by every response or failure of requestRecords. While
     * it is true, onRefresh keeps the startIndex and startOffset anchor instead of zeroing it.
     */
    private var isLoadingMore: Boolean = false
    /**
     * Assigned only in onSuccess; as a lateinit property, reading it before that callback throws.
     */
    private lateinit var presenter: ConnectContract.Presenter
    /**
     * Created only in onCreate when SyncCache has entries. setLoading does nothing while it is
     * null, and so does a toast?.showResult call on a null toast.
     */
    private var dialog: SubmitProgressDialog? = null

    private var toast: ResultDialog? = null


    /**
     * Captured from the recycler in initRecyclerView and handed to RecyclerFooterAdjuster together
     * with listHeight.
     */
    var layoutParams: ViewGroup.LayoutParams? = null
        private set
    private var listHeight: Int = 0
    /**
     * Value of the mac_value extra. When it is set, the title changes and the summary menu entry
     * is hidden. It is also sent as a request argument, as an empty string when null.
     */
    private var macValue: String? = null
    /**
     * Index in yearRecords of the year of the first visible record when the picker opened.
     * selectedYearIndex is the year the dialog currently shows and moves with the arrows.
     */
    private var currentYearIndex: Int = 0
    var selectedYearIndex: Int = 0
    private val tag = javaClass.simpleName
    /**
     * Page size for load-more. It starts at 10 and is replaced by the server's pages_size after
     * each successful response.
     */
    private var pageSize: Int = 10
    /**
     * Values for requestRecords' type argument: firstPage (1) replaces the list and scrolls to the
     * top, while pageType (2) appends.
     */
    private val firstPage: Int = 1
    private val pageType: Int = 2
    /**
     * Per-year month summaries, reversed in place after fetching. While this list is empty, a
     * header tap does not open the month picker.
     */
    private var yearRecords: List<RunRecordAll> = ArrayList()
    val dataList: ArrayList<RunRecordItem> = ArrayList()
    /**
     * Stays -1 unless the start_from extra is present. The value 1 sets pick mode: a click returns
     * the record as a result, the summary entry is hidden, and requests send 1.
     */
    private var startFrom: Int = -1
    /**
     * From the to_main extra; it decides whether back goes to MainIndexActivity.
     */
    private var toMain: Boolean = false
    /**
     * Reused for every resubmitted run. resubmit clears is_overspeed before each one, and later
     * steps may set it again.
     */
    val sync: Sync = Sync()
    /**
     * Starts at 10000 so that the first non-zero point speed replaces it.
     */
    var minSpeed: Float = 10000f
    /**
     * Filled from the track row's mac_id column. When it is empty, step frequency is loaded and
     * sent. It is also uploaded as the note argument.
     */
    var note: String = ""
    /**
     * JSON of step-frequency rows. resubmit resets it to empty before loading, so a run whose note
     * is set uploads an empty string.
     */
    private var stepFreqJson: String = ""
    /**
     * The upload payload assembled by resubmit and fillSyncData and read by uploadRunRecord.
     */
    private val syncData: SyncData = SyncData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toMain = intent.getBooleanExtra("to_main", false)
        setContentView(R.layout.activity_run_records)
        initToolbar()
        // The presenter object is not kept here; the presenter field is assigned only through the
        // onSuccess callback.
        SyncPresenter(this, apiService.iotApi())
        // Read only when the extra is present, so a missing extra leaves startFrom at -1.
        if (intent.hasExtra("start_from")) {
            startFrom = intent.getIntExtra("start_from", -1)
        }
        // Besides building the list, this starts the first load through autoRefresh on the refresh
        // layout.
        initRecyclerView()

        macValue = intent.getStringExtra("mac_value")
        // A non-empty device value switches the title text. Without one, a stored BLE chip id
        // makes the presenter's connecting state false.
        if (!TextUtils.isEmpty(macValue)) {
            val titleText: EmojiTextVew? = findViewById(R.id.txt_title)
            titleText?.setText("跑鞋记录")
        } else if (!TextUtils.isEmpty(PreferenceManager.getBleDevice().chip_id)) {
            presenter.setConnecting(false)
        }

        setupRetryButtons()

        // The resubmit button, its progress dialog and the result toast exist only while cached
        // runs await upload. Without entries, setLoading returns early.
        if (SyncCache.hasEntries()) {
            dialog = SubmitProgressDialog(this)
            dialog?.setDismissable(true)
            toast = ResultDialog(this)
            findViewById<Button>(R.id.btn_run_data_re_submit).visibility = View.VISIBLE
            findViewById<Button>(R.id.btn_run_data_re_submit).setOnClickListener {
                resubmit()
            }

        }
    }

    /**
     * Sets the toolbar as action bar without its own title, uses a back icon that calls
     * onBackPressed, sets a white background and a light status bar, and styles the centred title.
     */
    private fun initToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.let { it.setDisplayShowTitleEnabled(false) }
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(ResourcesCompat.getDrawable(resources, R.drawable.navbar_return, theme))
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        val color = Color.parseColor("#FFFFFF")
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(color)
        // Adds status-bar padding to the toolbar so that content is not drawn under the
        // translucent status bar.
        StatusBarUtil.setTranslucentWithPadding(null, this, findViewById<Toolbar>(R.id.toolbar))
        setStatusColorForToolBar(findViewById<Toolbar>(R.id.toolbar))
        val center_title_tv = findViewById<TextView>(R.id.center_title_tv)
        center_title_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        val p = center_title_tv.paint
        p.isFakeBoldText = false
        center_title_tv.text = "跑步记录"
        center_title_tv.setTextColor(resources.getColor(R.color.color_toolbar_title))
        StatusBarUtil.setLightStatusBarMode(this);
    }

    /**
     * Both retry links, on the empty-data view and on the reload view, show the list again and
     * hide the three placeholders before reloading. The next response then sets the final state.
     */
    private fun setupRetryButtons() {
        findViewById<TextView>(R.id.refresh).setOnClickListener {
            findViewById<RelativeLayout>(R.id.rv_record_data).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_empty_data).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_net_reload).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_net_error).visibility = View.GONE
            reloadFirstPage()
        }

        findViewById<TextView>(R.id.reload_refresh).setOnClickListener {
            findViewById<RelativeLayout>(R.id.rv_record_data).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_empty_data).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_net_reload).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_net_error).visibility = View.GONE
            reloadFirstPage()
        }

    }

    /**
     * Set on each resume so that the listener reads the current user. Users who still need to
     * complete their profile go to CompleteUserInfoActivity. Everyone else triggers an
     * index_action broadcast with position 2. In both cases this screen closes.
     */
    override fun onResume() {
        super.onResume()
        findViewById<TextView>(R.id.tv_to_run).setOnClickListener {
            if (user?.need_complete!!) {
                startActivity(Intent(getBaseContext(), CompleteUserInfoActivity::class.java))
                finish()
            } else {
                sendBroadcast(Intent("index_action").putExtra("index_postion", 2))
                finish()
            }

        }
    }

    /**
     * Requests index 0, offset 0, page 0 and size 0 as a first page, which replaces the list. It
     * does not change startIndex or startOffset, and it also refetches the year list.
     */
    private fun reloadFirstPage() {
        requestRecords(0, 0, 0, 0, firstPage, findViewById<SmartRefreshLayout>(R.id.refreshLayout))
        fetchYearList()
    }

    /**
     * Only a response with code 1 and non-null data replaces yearRecords. A failure is only
     * logged, so the previous list, possibly empty, stays in place.
     */
    private fun fetchYearList() {
        apiService.recordApi()
            .all()
            .enqueue(object : Callback<Resp<List<RunRecordAll>>> {
                override fun onFailure(call: Call<Resp<List<RunRecordAll>>>, error: Throwable) {
                    CommonUtils.logError(error, tag)
                }

                override fun onResponse(
                    call: Call<Resp<List<RunRecordAll>>>?,
                    response: Response<Resp<List<RunRecordAll>>>?
                ) {
                    if (response != null
                        && response.isSuccessful
                        && response.body() != null
                        && response.body()?.code == 1
                        && response.body()?.data != null
                    ) {
                        yearRecords = response.body()?.data!!
                        if (!yearRecords.isEmpty()) {
                            Collections.reverse(yearRecords)
                        }
                    }
                }
            })
    }

    /**
     * Sends one page request and applies the result to the adapter, dataList and the four state
     * views. The type firstPage replaces the content and scrolls to the top; any other type
     * appends.
     */
    private fun requestRecords(
        index: Int,
        offset: Int,
        pageNum: Int,
        size: Int,
        type: Int,
        refreshLayout: RefreshLayout?
    ) {

        // Only startFrom 1 is sent as 1; any other value, including the default -1, is sent as 0.
        val start_from = if (1 == startFrom) 1 else 0
        apiService.recordApi()
            .record(
                index,
                offset,
                pageNum,
                size,
                macValue ?: "", start_from
            )
            .enqueue(object : Callback<Resp<RunRecordSummay>> {
                // A transport failure ends any load-more, stops the refresh or load animation,
                // empties the list and shows the network-error view.
                override fun onFailure(call: Call<Resp<RunRecordSummay>>?, error: Throwable) {
                    CommonUtils.logError(error, tag)
                    if (isLoadingMore) {
                        isLoadingMore = false
                    }
                    refreshLayout?.closeHeaderOrFooter()
                    resetAdapter()
                    findViewById<RelativeLayout>(R.id.rv_record_data).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_empty_data).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_net_reload).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_net_error).visibility = View.VISIBLE

                }

                override fun onResponse(
                    call: Call<Resp<RunRecordSummay>>?,
                    response: Response<Resp<RunRecordSummay>>?
                ) {
                    if (isLoadingMore) {
                        isLoadingMore = false
                    }
                    // There are three outcomes. A missing or unsuccessful HTTP body shows the
                    // network-error view. Code other than 1, or null data, shows the reload view.
                    // Otherwise the records are applied.
                    if (response != null && response.isSuccessful && response.body() != null) {
                        if (response.body()?.code == 1 && response.body()?.data != null) {

                            val data = response.body()?.data

                            data!!.let {
                                // Null records always show the empty view. An empty list does so
                                // only for pageNum 0 or 1, because && binds tighter than ||. An
                                // empty later page falls through and ends load-more with no more
                                // data.
                                if (data!!.getRecords() == null
                                    || data!!.getRecords()!!.isEmpty() && pageNum <= 1
                                ) {
                                    findViewById<RelativeLayout>(R.id.rv_record_data).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.ll_empty_data).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.ll_net_reload).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.ll_net_error).visibility = View.GONE
                                    refreshLayout?.closeHeaderOrFooter()
                                    return
                                }
                                findViewById<RelativeLayout>(R.id.rv_record_data).visibility = View.VISIBLE
                                findViewById<LinearLayout>(R.id.ll_empty_data).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.ll_net_reload).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.ll_net_error).visibility = View.GONE
                                // For example, a server pages value of 3 makes the next load-more
                                // request page 4.
                                page = data.getPages()
                                page++
                                pageSize = data.getPages_size()
                                if (type == firstPage) {
                                    for (item in data.getRecords()!!) {
                                        // Flags are built in order: type 0 for a run with
                                        // step_type 1, then one type 1 per match, then one type 2
                                        // per medal. For example, a step_type 1 run with one match
                                        // and two medals gets four flags.
                                        val flagBeanList = ArrayList<RunFlagBean>()
                                        if (item.getStep_type() == 1) {
                                            flagBeanList.add(
                                                RunFlagBean(
                                                    0,
                                                    "来自 " + item.getShoe_name()
                                                )
                                            )
                                        }
                                        if (item.getMatch_list() != null && item.getMatch_list().size > 0) {

                                            for (match in item.getMatch_list()) {
                                                flagBeanList.add(
                                                    RunFlagBean(
                                                        1,
                                                        "参加 " + match.getActivityName()
                                                    )
                                                )
                                            }
                                        }
                                        if (item.getMedal_list() != null && item.getMedal_list().size > 0) {
                                            for (medal in item.getMedal_list()) {
                                                flagBeanList.add(RunFlagBean(2, "获得 " + medal.getName()))
                                            }
                                        }
                                        item.setFlags(flagBeanList)
                                    }
                                    // dataList is refilled from adapter.items after every change,
                                    // so header lookups by position match what the adapter shows.
                                    adapter!!.setItems(data.getRecords()!!)
                                    dataList.clear()
                                    dataList.addAll(adapter!!.items)
                                    recyclerView?.scrollToPosition(0)
                                    // A first page of 10 or more records keeps load-more
                                    // available. Fewer records mark no more data, so a first page
                                    // of 7 ends paging at once.
                                    if (data?.getRecords() != null && data?.getRecords()!!.size >= 10)
                                        refreshLayout?.finishRefresh()
                                    else {
                                        refreshLayout?.finishRefreshWithNoMoreData()
                                    }

                                    return
                                }
                                // Appended records get the same flags as on a first page before
                                // they are added.
                                for (item in data.getRecords()!!) {
                                    val flagBeanList = ArrayList<RunFlagBean>()
                                    if (item.getStep_type() == 1) {
                                        flagBeanList.add(
                                            RunFlagBean(
                                                0,
                                                "来自 " + item.getShoe_name()
                                            )
                                        )
                                    }
                                    if (item.getMatch_list() != null && item.getMatch_list().size > 0) {

                                        for (match in item.getMatch_list()) {
                                            flagBeanList.add(
                                                RunFlagBean(
                                                    1,
                                                    "参加 " + match.getActivityName()
                                                )
                                            )
                                        }
                                    }
                                    if (item.getMedal_list() != null && item.getMedal_list().size > 0) {
                                        for (medal in item.getMedal_list()) {
                                            flagBeanList.add(RunFlagBean(2, "获得 " + medal.getName()))
                                        }
                                    }
                                    item.setFlags(flagBeanList)
                                }
                                adapter!!.addItems(data.getRecords()!!)
                                dataList.clear()
                                dataList.addAll(adapter!!.items)
                                // On append, any non-empty page simply finishes load-more; only an
                                // empty page marks no more data.
                                if (data?.getRecords() != null && data?.getRecords()!!.isNotEmpty()) {
                                    refreshLayout?.finishLoadMore()
                                } else {
                                    refreshLayout?.finishLoadMoreWithNoMoreData()
                                }
                            }
                            return
                        }
                        // Reached when the body's code is not 1 or its data is null. It shows the
                        // reload view, not the network-error view, and empties the list.
                        findViewById<RelativeLayout>(R.id.rv_record_data).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_empty_data).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_net_reload).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_net_error).visibility = View.GONE
                        refreshLayout?.closeHeaderOrFooter()
                        resetAdapter()

                    } else {
                        findViewById<RelativeLayout>(R.id.rv_record_data).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_empty_data).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_net_reload).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_net_error).visibility = View.VISIBLE
                        refreshLayout?.closeHeaderOrFooter()
                        resetAdapter()

                    }

                }
            })
    }

    /**
     * Clears both lists together so that the header decoration never reads positions the adapter
     * no longer has.
     */
    fun resetAdapter() {
        dataList.clear()
        adapter!!.clear()

    }

    /**
     * The menu item's view exists only after the menu is laid out, so the lookup is posted to the
     * main thread's queue. The entry is hidden in device mode or pick mode. The long-click
     * listener returns true, which consumes long presses.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.run_records_summary_menu, menu)
        Handler().post {
            val view = findViewById<View>(R.id.run_records_summary)

            if (!TextUtils.isEmpty(macValue) || 1 == startFrom) {
                view.visibility = View.GONE
            }

            if (view != null) {
                view.setOnLongClickListener { true }
            }
        }
        return true
    }

    /**
     * Returns true for every item, so no selection is passed on to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.run_records_summary) {
            startActivity(Intent(this@RunRecordsActivity, RunningDataRecordActivity::class.java))
            return true
        }

        return true
    }

    /**
     * With to_main set, back starts MainIndexActivity with FLAG_ACTIVITY_CLEAR_TOP, which clears
     * activities above an existing instance, and then finishes. Otherwise it is the normal back.
     */
    override fun onBackPressed() {
        if (toMain) {
            val intent = Intent(this@RunRecordsActivity, MainIndexActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Wires pull-to-refresh, load-more, the sticky header decoration, the touch listener and the
     * adapter, and then starts the first load with autoRefresh.
     */
    private fun initRecyclerView() {
        recyclerView = findViewById(R.id.rv_list)
        layoutParams = recyclerView?.layoutParams
        val tv_empty_notice = findViewById<TextView>(R.id.tv_to_run)
        underlineText(tv_empty_notice)
        val refreshLayout = findViewById<View>(R.id.refreshLayout) as RefreshLayout
        // With auto load-more off, the next page loads only on an explicit pull-up.
        refreshLayout.setEnableAutoLoadMore(false)
        refreshLayout.setOnRefreshListener(object : com.scwang.smart.refresh.layout.listener.OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                // After a month pick, the refresh requests from the picked year and month.
                // Otherwise the anchor is reset to 0 and 0. Both cases are first-page requests
                // that replace the list.
                if (isLoadingMore) {
                    requestRecords(
                        startIndex, startOffset, 0, 0, firstPage, refreshlayout
                    )
                } else {
                    startIndex = 0
                    startOffset = 0
                    requestRecords(
                        0, 0, 0, 0, firstPage, refreshlayout
                    )
                }

                // Retries the year list on a refresh only while it is still empty.
                if (yearRecords.isEmpty()) {
                    fetchYearList()
                }
            }
        })
        refreshLayout.setOnLoadMoreListener(object : com.scwang.smart.refresh.layout.listener.OnLoadMoreListener {
            override fun onLoadMore(refreshlayout: RefreshLayout) {

                // Load-more sends the current anchor with page and pageSize from the last
                // response, using the append type.
                requestRecords(
                    startIndex, startOffset, page, pageSize, pageType, refreshLayout
                )


            }
        })
        refreshLayout.autoRefresh()
        val decoration = StickyHeaderDecoration.Builder.create(object : SectionCallback {
            // Year and month joined as text form the section key, so adjacent records of the same
            // month share one header. Positions beyond dataList return null, and no header is
            // drawn for them.
            override fun getHeaderName(position: Int): String? {
                return if (dataList.size > position) {
                    ("" + dataList[position].getYear()
                            + dataList[position].getMonth())
                } else null
            }

            // Builds the header row: screen width minus 35dp wide and 60dp high, matching
            // setHeaderHeight. It shows the month, total mileage and total points of the record at
            // that position.
            override fun getHeaderView(position: Int): View? {
                if (dataList.size > position) {
                    val view =
                        View.inflate(this@RunRecordsActivity, R.layout.item_run_record_header, null)
                    view.findViewById<View>(R.id.content_container).layoutParams =
                        LinearLayout.LayoutParams(
                            UiUtils.getScreenWidth(this@RunRecordsActivity) - UiUtils.dpToPx(35f),
                            UiUtils.dpToPx(60f)
                        )
                    (view.findViewById<View>(R.id.item_run_record_header_month) as TextView).text =
                        "" + dataList[position].getYear() + "年 " + dataList[position].getMonth() + "月"
                    (view.findViewById<View>(R.id.item_run_record_header_km) as TextView).text =
                        "" + dataList[position].getTotalMileage() + "KM"
                    (view.findViewById<View>(R.id.item_run_record_header_integral) as TextView).text =
                        "" + dataList[position].getTotalIntegral() + "积分"
                    return view
                }
                return null
            }
        }).setHeaderHeight(UiUtils.dpToPx(60f)).setSticky(true).setDividerHeight(UiUtils.dpToPx(0f)).setOnHeaderClickListener(object : OnHeaderClickListener {
            override fun onClick(position: Int) {

                // A header tap does nothing until yearRecords has loaded.
                if (yearRecords.isEmpty()||yearRecords.isEmpty()) {
                    return
                }
                showMonthPicker()

            }
        }).build()
        val manager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView?.addOnItemTouchListener(RecordsTouchListener())
        recyclerView?.layoutManager = manager
        recyclerView?.addItemDecoration(decoration)
        adapter = RunRecordAdapter()
        adapter?.setOnItemClickListener(this)
        // The adapter is given startFrom, so pick mode can change how items are shown.
        adapter?.setItemMode(startFrom)
        recyclerView?.adapter = adapter
        // The list's height is known only after the first layout. The listener removes itself so
        // it runs once, then passes the measured height and layout params to
        // RecyclerFooterAdjuster, which becomes the refresh layout's multi listener.
        recyclerView?.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {

            override fun onGlobalLayout() {
                recyclerView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                // 获取listHeight的值
                listHeight = recyclerView!!.measuredHeight
                val adjuster = RecyclerFooterAdjuster(layoutParams!!, recyclerView!!, listHeight)

                refreshLayout.setOnMultiListener(adjuster)

            }
        })
    }


    /**
     * In pick mode (startFrom 1), builds a DynamicEntity.RunData from the record, returns it under
     * dynamic_run_data with result code 200 and closes. Otherwise it opens RunRecordInfoActivity
     * with the record's uuid and step_type.
     */
    override fun onItemClick(view: View, position: RunRecordItem) {

        if (1 == startFrom) {
            val data = DynamicEntity.RunData()
            data.miles = position.getDistance()
            data.time = position.getDuration()
            // The title distance always has two decimals; for example, 5.1 is formatted as 5.10.
            data.title = "我使用步乐跑了" + DecimalFormat("0.00").format(position.getDistance()) + "公里"
            data.start_time = position.getStart_time()
            data.content =
                "我已经步乐了" + position.getRun_times() + "次，\n总计运动了" + CommonUtils.formatDistance(position.getTotal_mileage().toFloat()) + "公里哦！"
            data.share_url = position.getShare_url()
            data.pace = position.getPace()
            data.calorie = position.getKcal()
            data.integral = position.getIntegral().toString()
            val dataIntent = Intent()
            dataIntent.putExtra("dynamic_run_data", data as Serializable)
            setResult(200, dataIntent)
            finish()
        } else {
            val intent = Intent(this@RunRecordsActivity, RunRecordInfoActivity::class.java)
            intent.putExtra("track_uuid", position.getUuid())
            intent.putExtra("step_type", position.getStep_type())
            startActivity(intent)
        }
    }

    /**
     * The record at the first visible row supplies the year. Its index in yearRecords becomes both
     * currentYearIndex and selectedYearIndex. If no year matches, both keep their previous values.
     */
    private fun showMonthPicker() {
        val selectedHeader =
            dataList[(recyclerView?.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()]
        val year = selectedHeader.getYear()
        for (all in yearRecords) {
            if (all.getYear() == year) {
                currentYearIndex = yearRecords.indexOf(all)
                selectedYearIndex = currentYearIndex
            }
        }
        val builder = AlertDialog.Builder(this@RunRecordsActivity, R.style.dialogNoBg)
        val view = View.inflate(this@RunRecordsActivity, R.layout.dialog_run_records_month, null)
        val preArrow = view.findViewById<View>(R.id.dialog_run_records_pre) as ImageView
        val nextArrow = view.findViewById<View>(R.id.dialog_run_records_next) as ImageView
        val closeView = view.findViewById<View>(R.id.dialog_run_records_close) as ImageView
        val titleView = view.findViewById<View>(R.id.dialog_run_records_title_txt) as TextView
        titleView.text = "" + yearRecords[selectedYearIndex].getYear() + "年"
        val monthRecycler = view.findViewById<View>(R.id.dialog_run_records_rv) as RecyclerView
        val monthAdapter = RunRecordMonthAdapter()
        monthRecycler.adapter = monthAdapter
        // Months are laid out in a grid with 4 columns.
        monthRecycler.layoutManager = GridLayoutManager(this@RunRecordsActivity, 4)
        monthAdapter.setItems(yearRecords[currentYearIndex].getList()!!)
        // The next arrow is hidden at index 0 and the previous arrow at the last index. With a
        // single year, both are hidden.
        if (currentYearIndex == 0) {
            nextArrow.visibility = View.INVISIBLE
        }
        if (currentYearIndex + 1 == yearRecords.size) {
            preArrow.visibility = View.INVISIBLE
        }
        // Scrolls the month grid to the month of the first visible record.
        scrollToHeader(monthRecycler, selectedHeader)
        builder.setView(view)
        val monthDialog = builder.create()
        monthDialog.setCanceledOnTouchOutside(false)
        monthDialog.show()
        monthAdapter
            .setOnItemClickListener(object : RunRecordMonthAdapter.OnMonthClickListener {
                // Picking a month with non-zero mileage sets isLoadingMore and the year and month
                // anchor, then calls autoRefresh so that onRefresh requests from that month. A
                // month with zero mileage only closes the dialog.
                override fun onItemClick(view: View, position: RunRecordAllDetail) {
                    if (position.getMileage() != 0.0) {
                        isLoadingMore = true
                        startIndex = yearRecords[selectedYearIndex].getYear()
                        startOffset = position.getItem()
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                    }
                    monthDialog?.dismiss()
                }
            })
        closeView.setOnClickListener(MonthDialogCloser(monthDialog))
        // The next arrow moves toward index 0, with the decrement guarded. It hides itself at 0
        // and shows the previous arrow again whenever a higher index exists.
        nextArrow.setOnClickListener {
            if (selectedYearIndex > 0) {
                selectedYearIndex--
            }
            titleView.text = "" + yearRecords[selectedYearIndex].getYear() + "年"
            monthAdapter.setItems(yearRecords[selectedYearIndex].getList()!!)
            if (selectedYearIndex == 0) {
                nextArrow.visibility = View.INVISIBLE
            }
            if (selectedYearIndex < yearRecords.size - 1) {
                preArrow.visibility = View.VISIBLE
            }
            // The grid scrolls to the remembered month only when the dialog is back on the year of
            // the first visible record.
            if (selectedYearIndex == currentYearIndex) {
                scrollToHeader(monthRecycler, selectedHeader)
            }
        }
        // The previous arrow moves toward the last index, with the increment guarded. It hides
        // itself at the end and shows the next arrow whenever the index is above 0.
        preArrow.setOnClickListener {
            if (selectedYearIndex < yearRecords.size - 1) {
                selectedYearIndex++
            }
            titleView.text = "" + yearRecords[selectedYearIndex].getYear() + "年"
            monthAdapter.setItems(yearRecords[selectedYearIndex].getList()!!)
            if (selectedYearIndex == yearRecords.size - 1) {
                preArrow.visibility = View.INVISIBLE
            }
            if (selectedYearIndex > 0) {
                nextArrow.visibility = View.VISIBLE
            }
            if (selectedYearIndex == currentYearIndex) {
                scrollToHeader(monthRecycler, selectedHeader)
            }
        }
    }

    /**
     * Adds a HeaderScrollListener to the grid's global-layout callbacks, together with the record
     * whose month should be shown.
     */
    private fun scrollToHeader(
        view: RecyclerView,
        item: RunRecordItem
    ) {

        view.viewTreeObserver
            .addOnGlobalLayoutListener(HeaderScrollListener(view, item))
    }

    /**
     * Assigning flags replaces every paint flag with the underline flag alone, so flags that were
     * set before are cleared.
     */
    private fun underlineText(textView: TextView) {
        //下划线
        val p = textView.paint

        p.flags = Paint.UNDERLINE_TEXT_FLAG
    }

    /**
     * Uploads one cached run per call. It takes the first SyncCache key as the track id, reads
     * that run from TracksProvider on a worker thread, and finally posts uploadRunRecord to the UI
     * thread.
     */
    private fun resubmit() {
        val button = findViewById<Button>(R.id.btn_run_data_re_submit)
        // The button stays unclickable until uploadRunRecord's callback makes it clickable again.
        button.isClickable = false


        val user = PreferenceManager.getUser()
        // Shows the progress dialog as non-dismissable while the run is read and uploaded.
        setLoading(true, false)
        val entries = SyncCache.getAllEntries()
        // With no entries, or an empty first key, the button is hidden, the dialog is dismissed
        // and nothing is uploaded.
        if (entries.isEmpty()||entries.keys.first().length<=0) {
            val button = findViewById<Button>(R.id.btn_run_data_re_submit)
            if (button != null) {
                button?.visibility = View.GONE
            }
            setLoading(false)
            return
        }
        val trackId = entries.keys.first()
        // each run is judged afresh, not with the overspeed flag and speeds of the run before
        sync.is_overspeed = false
        minSpeed = 10000f
        maxSpeed = 0f

        // Content-provider reads run off the main thread. Results go into the activity's fields,
        // and all UI work is posted back with runOnUiThread.
        Thread(Runnable {

            val track_projection =
                arrayOf("_id", "distance", "duration", "avgspeed", "start_time", "mac_id")
            val selection = "_id = ?"
            val selectionArgs = arrayOf(trackId)
            val track_cursor = contentResolver.query(
                ContentUris.appendId(
                    TracksProvider.track_uri.buildUpon(),
                    trackId.toLong()
                )
                    .build(), track_projection, selection, selectionArgs, ""
            )
            // If the track row is missing, duration, distance, avgSpeed, startTime and note keep
            // the values from the previous call.
            if (track_cursor != null && track_cursor.moveToFirst()) {
                duration = track_cursor.getLong(track_cursor.getColumnIndex("duration"))
                distance = track_cursor.getDouble(track_cursor.getColumnIndex("distance"))
                avgSpeed = track_cursor.getFloat(track_cursor.getColumnIndex("avgspeed"))
                startTime = track_cursor.getLong(track_cursor.getColumnIndex("start_time"))
                note = track_cursor.getString(track_cursor.getColumnIndex("mac_id"))!!
            }
            track_cursor.close()
            val segSelection = "track_id = ?"
            val segSelectionArgs = arrayOf(
                trackId
            )
            val kiloCursor = contentResolver.query(
                ContentUris
                    .appendId(
                        TracksProvider.track_kilometer_uri.buildUpon(),
                        trackId.toLong()
                    )
                    .build(), arrayOf(
                    "duration",
                    "distance"
                ), segSelection, segSelectionArgs, ""
            )
            val kiloPointList = ArrayList<TrackKiolmeterPoint>()
            // The code treats each row's distance and duration as running totals. A split's pace
            // is the distance since the previous row over the seconds since it. For example, rows
            // of 1000 m at 300000 ms and then 2000 m at 610000 ms give kilo 2, 1000 metres over
            // 310 seconds, and time 310.
            if (kiloCursor.moveToFirst()) {

                var kiloIndex = 0
                var lastDuration = 0
                do {
                    val kiloDis = kiloCursor.getDouble(kiloCursor.getColumnIndex("distance")).toInt()
                    val kiloDuration = kiloCursor.getLong(kiloCursor.getColumnIndex("duration"))
                    val kiloDu = kiloDuration.toInt()
                    // Integer division drops the milliseconds of the previous row before
                    // subtracting.
                    val lastSeconds = lastDuration / 1000

                    val paceSeconds = CommonUtils.toPaceSeconds((kiloDis - kiloIndex) / (kiloDuration.toFloat() / 1000 - lastSeconds))

                    kiloPointList.add(
                        TrackKiolmeterPoint(
                            kiloDis / 1000,
                            paceSeconds,
                            kiloDu / 1000 - lastSeconds
                        )
                    )

                    kiloIndex = kiloDis
                    lastDuration = kiloDu
                } while (kiloCursor.moveToNext())
            }
            // With no split rows, a single kilo-0 point covers the whole run. Its pace uses
            // distance over whole seconds of duration.
            if (kiloCursor.getCount() == 0) {
                val pace: Float = (distance / (duration / 1000)).toFloat()
                val paceSeconds = CommonUtils.toPaceSeconds(pace)


                kiloPointList.add(
                    TrackKiolmeterPoint(
                        0,
                        paceSeconds,
                        (duration / (1000)).toInt()
                    )
                )
            } else {

                // With splits, the stretch after the last row becomes a kilo-0 point when its pace
                // value is not zero. For example, distance 2350 and duration 720000 after a last
                // row of 2000 at 610000 give 350 over 110 seconds.
                if (kiloCursor.moveToLast()) {
                    val kiloDis = kiloCursor.getDouble(kiloCursor.getColumnIndex("distance"))
                    val kiloDu = kiloCursor.getLong(kiloCursor.getColumnIndex("duration"))
                    val leftPace = (distance - kiloDis).toFloat() /
                            (duration / (1000) - kiloDu / 1000)
                    val leftPaceSeconds = CommonUtils.toPaceSeconds(leftPace)

                    if (leftPaceSeconds != 0) {

                        kiloPointList.add(
                            TrackKiolmeterPoint(
                                0,
                                (CommonUtils.toPaceSeconds((distance - kiloDis).toFloat() /
                                        (duration / (1000) - kiloDu / 1000))),
                                (duration / (1000) -
                                        kiloDu / 1000).toInt()
                            )
                        )
                    }

                }


            }
            kiloCursor.close()

            val projection = arrayOf(
                "_id",
                "track_id",
                "latitude",
                "longitude",
                "time",
                "speed",
                "bearing",
                "accuracy",
                "altitude",
                "not_dot",
                "type",
                "distance"
            )
            // Points are ordered by time, so the first point's time can stand in for a missing
            // start time.
            val cursor = contentResolver.query(
                ContentUris
                    .appendId(
                        TracksProvider.track_point_uri.buildUpon(),
                        trackId.toLong()
                    )
                    .build(), projection, segSelection, segSelectionArgs, "time"
            )

            pointCount = cursor.count
            val pointList = ArrayList<PointNew>()
            // Router thresholds: max_speed is the point speed limit, continue_overspeed is the
            // streak length that counts once, and continue_overspeed_time is how many counted
            // streaks flag the run.
            var continue_overspeed = PreferenceManager.getRouter().continue_overspeed

            var continue_overspeed_time = PreferenceManager.getRouter().continue_overspeed_time
            var max_speed = PreferenceManager.getRouter().max_speed
            var continueOverSpeedTime = 0
            var totalOverSpeed = 0
            if (cursor.moveToFirst()) {
                do {
                    val point = PointNew(
                        cursor.getDouble(cursor.getColumnIndex("latitude")),
                        cursor.getDouble(cursor.getColumnIndex("longitude")),
                        cursor.getLong(cursor.getColumnIndex("time")),
                        cursor.getFloat(cursor.getColumnIndex("speed")),
                        cursor.getFloat(cursor.getColumnIndex("bearing")),
                        cursor.getFloat(cursor.getColumnIndex("accuracy")),
                        cursor.getDouble(cursor.getColumnIndex("altitude")),
                        cursor.getInt(cursor.getColumnIndex("not_dot")) != 0,
                        cursor.getInt(cursor.getColumnIndex("type")),
                        cursor.getInt(cursor.getColumnIndex("distance"))
                    )

                    pointList.add(point)
                    // minSpeed ignores zero speeds. maxSpeed takes the highest raw point speed,
                    // but both may be replaced later from kilometre paces.
                    if (minSpeed > cursor.getFloat(cursor.getColumnIndex("speed")) && cursor.getFloat(cursor.getColumnIndex("speed")) != 0f) {
                        this.minSpeed = cursor.getFloat(cursor.getColumnIndex("speed"))
                    }
                    if (maxSpeed < cursor.getFloat(cursor.getColumnIndex("speed"))) {
                        maxSpeed = cursor.getFloat(cursor.getColumnIndex("speed"))
                    }
                    // Each point at or above max_speed extends a streak, and a slower point resets
                    // it. When the streak reaches continue_overspeed it counts once and starts
                    // again, so 7 fast points in a row with continue_overspeed 3 count 2.
                    if (cursor.getFloat(cursor.getColumnIndex("speed")) >= max_speed) {
                        continueOverSpeedTime++
                    } else {
                        continueOverSpeedTime = 0
                    }

                    if (continueOverSpeedTime == continue_overspeed) {
                        totalOverSpeed++
                        continueOverSpeedTime = 0
                    }
                } while (cursor.moveToNext())
            }



            cursor.close()
            // The run is flagged once the counted streaks reach continue_overspeed_time.
            if (totalOverSpeed >= continue_overspeed_time) {
                sync.is_overspeed = true
            }

            // The start time comes from the track row, or else from the first point. With neither,
            // the worker stops. On the UI thread it drops the first cache entry and calls resubmit
            // again for the next one.
            if (startTime != 0L) {
                sync.start_time = startTime
            } else {
                if (pointList.isNotEmpty()) sync.start_time = pointList[0].t
                else {

                    runOnUiThread {

                        setLoading(false)
                        val entrie = SyncCache.getAllEntries()
                        SyncCache.removeTrackPath(entrie.keys.first().toLong())
                        resubmit()

                    }
                    return@Runnable
                }
            }

            // Duration goes in whole seconds and distance as an int. Pace uses the average speed,
            // distance over seconds. An average at or above max_speed also flags the run; for
            // example, 5000 over 1500 gives about 3.33.
            sync.duration = (duration / 1000)
            sync.distance = distance.toInt()
            sync.kcal = CommonUtils.estimateCalories(user?.weight!!, distance / 1000)
            sync.pace = CommonUtils.toPaceSeconds((distance / sync.duration).toFloat())
            if (max_speed <= distance / sync.duration) {
                sync.is_overspeed = true
            }

            // Gson writes the points as JSON through a writer using the platform default charset,
            // and the same charset decodes the bytes back into trkseg.
            val byteArrayOutputStream = ByteArrayOutputStream()
            val jsonWriter = OutputStreamWriter(byteArrayOutputStream)
            val gson = Gson()
            gson.toJson(pointList, jsonWriter)
            jsonWriter.flush()
            jsonWriter.close()

            syncData.trkseg = String((byteArrayOutputStream.toByteArray()), Charset.defaultCharset())
            sync.sign_token(PreferenceManager.getUserToken())

            // Kilo-0 points, meaning the whole-run point and the trailing partial stretch, are
            // left out of the ranking. The sort puts the smallest pace, the fastest kilometre,
            // first.
            val kilos = ArrayList<TrackKiolmeterPoint>()
            for (kiloPoint in kiloPointList) {
                if (kiloPoint.kilo != 0) {
                    kilos.add(kiloPoint)
                }
            }
            // fastest kilometre (smallest pace) first
            Collections.sort(kilos, compareBy<TrackKiolmeterPoint> { it.pace })
            // With two or more full kilometres, a fastest pace at or below max_pace flags the run.
            // The speed extremes become 1000 divided by the fastest and slowest paces, so paces
            // 300 and 360 give about 3.33 and 2.78.
            if (kilos.isNotEmpty() && kilos.size > 1) {

                val pace = kilos[0].pace

                if (pace <= PreferenceManager.getRouter().max_pace) {
                    sync.is_overspeed = true
                }

                maxSpeed = 1000 / kilos[0].pace.toFloat()
                this.minSpeed = 1000 / kilos[kilos.size - 1].pace.toFloat()
            } else if (kilos.isNotEmpty() && kilos.size == 1) {
                val pace = kilos[0].pace
                if (pace <= PreferenceManager.getRouter().max_pace) {
                    sync.is_overspeed = true
                }


                if (this.minSpeed < PreferenceManager.getRouter().min_speed) {
                    this.minSpeed = PreferenceManager.getRouter().min_speed
                }

                if (maxSpeed < PreferenceManager.getRouter().min_speed) {
                    maxSpeed = PreferenceManager.getRouter().min_speed
                }
            } else {
                if (minSpeed < PreferenceManager.getRouter().min_speed) {
                    minSpeed = PreferenceManager.getRouter().min_speed
                }
                if (maxSpeed < PreferenceManager.getRouter().min_speed) {
                    maxSpeed = PreferenceManager.getRouter().min_speed
                }
            }

            // Keeps maxSpeed at or above minSpeed so the two derived paces stay ordered.
            if (maxSpeed < minSpeed) {
                maxSpeed = minSpeed
            }

            // Reset before each run. Step frequency is read only when the track's mac_id note is
            // empty.
            stepFreqJson = ""
            if (TextUtils.isEmpty(note)) {
                loadStepFreq(trackId.toLong())//查询步频
            }
            // fillSyncData receives the full split list, kilo-0 points included, for pacelist.
            fillSyncData(kiloPointList)
            runOnUiThread(
                Runnable
                {
                    uploadRunRecord()
                }
            )
        }).start()

    }

    /**
     * Reads the hour, min and step rows of the track and stores them as a Gson JSON array in
     * stepFreqJson. With no rows, the result is an empty JSON array.
     */
    private fun loadStepFreq(trackId: Long) {
        val stepFreqProjection = arrayOf(
            "_id",
            "track_id",
            "hour",
            "min",
            "step"
        )

        val StepFreqSelection = "track_id = ?"
        val StepFreqSelectionArgs = arrayOf(trackId.toString())
        val stepFreqCursor = contentResolver.query(
            ContentUris
                .appendId(
                    TracksProvider.step_freq_uri.buildUpon(),
                    trackId
                )
                .build(), stepFreqProjection, StepFreqSelection, StepFreqSelectionArgs, ""
        )
        val countStepFreqList = ArrayList<CountStepFreq>()
        if (stepFreqCursor.moveToFirst()) {
            do {
                countStepFreqList.add(
                    CountStepFreq(
                        stepFreqCursor.getInt(stepFreqCursor.getColumnIndex("hour")),
                        stepFreqCursor.getInt(stepFreqCursor.getColumnIndex("min")),
                        stepFreqCursor.getInt(stepFreqCursor.getColumnIndex("step"))
                    )
                )
            } while (stepFreqCursor.moveToNext())
        }
        stepFreqCursor.close()
        stepFreqJson = Gson().toJson(countStepFreqList)

    }

    /**
     * Copies the totals from sync into syncData, turns the overspeed flag into 1 or 0, and
     * converts the two speed extremes to pace seconds for min_pace and max_pace.
     */
    private fun fillSyncData(pointList: ArrayList<TrackKiolmeterPoint>) {

        val isOverSpeed = if (sync.is_overspeed) 1 else 0

        val minPace = CommonUtils.toPaceSeconds(minSpeed)
        val maxPace = CommonUtils.toPaceSeconds(maxSpeed)

        syncData.distance = sync.distance
        syncData.duration = sync.duration
        syncData.pace = sync.pace
        syncData.kcal = sync.kcal
        syncData.start_time = sync.start_time
        syncData.is_overspeed = isOverSpeed
        syncData.min_pace = minPace
        syncData.max_pace = maxPace

        // pacelist is the JSON of every split point, including kilo-0 entries.
        syncData.pacelist = (Gson().toJson(pointList))


        // The sign is the MD5 hex of the start time, flag and both paces joined as decimal text
        // with no separators. For example, 100, 0, 300 and 250 hash the text 1000300250.
        syncData.sign = MD5.hexdigest("" + sync.start_time + isOverSpeed + minPace + maxPace)
    }

    /**
     * The temperature is sent only unless the weather cache has a null skycon together with a zero
     * termp; in that case an empty string is sent. Distance goes in kilometres, so 5000 becomes
     * 5.0.
     */
    private fun uploadRunRecord() {
        var termp: String? = null
        if (!(PreferenceManager.getWeatherCache().skycon == null && PreferenceManager.getWeatherCache().termp == 0f)) {
            termp = PreferenceManager.getWeatherCache().termp.toString()
        }
        apiService.runApi()
            .saveRunRecord(
                syncData.distance / 1000f,
                syncData.duration.toInt(),
                syncData.pace,
                syncData.kcal,
                syncData.start_time,
                syncData.trkseg,
                syncData.is_overspeed,
                syncData.min_pace,
                syncData.max_pace,
                syncData.pacelist,
                syncData.sign,
                stepFreqJson,
                note,
                PreferenceManager.getWeatherCache().skycon,
                termp ?: ""
            )
            .enqueue(object : Callback<Resp<SyncResult>> {
                // On transport failure, and only if the screen is not finishing, the button is
                // made clickable, the dialog is dismissed and a failure result is shown. The cache
                // entry stays for another try.
                override fun onFailure(call: Call<Resp<SyncResult>>?, error: Throwable) {
                    if (!isFinishing) {
                        val button = findViewById<Button>(R.id.btn_run_data_re_submit)
                        button.isClickable = true
                        setLoading(false)
                        toast?.showResult(
                            R.string.submit_fail,
                            2000,
                            R.drawable.close_icon
                        ) {}
                    }
                }

                override fun onResponse(
                    call: Call<Resp<SyncResult>>?,
                    response: Response<Resp<SyncResult>>?
                ) {
                    // The button is made clickable again before the finishing check, on every
                    // response.
                    val button = findViewById<Button>(R.id.btn_run_data_re_submit)
                    button.isClickable = true
                    if (!isFinishing) {
                        setLoading(false)
                        // Success needs a successful HTTP response with body code 1 and non-null
                        // data.
                        if (response != null && response.isSuccessful && response.body() != null && response.body()!!.code == 1 && response.body()!!.data != null) {
                            setLoading(false)
                            if (response.isSuccessful) {
                                // Removes the first cache entry, the same key resubmit just read,
                                // so the next call moves on to the following run.
                                val entries = SyncCache.getAllEntries()
                                if (null != entries && !entries.isEmpty()&&entries.keys.first().isNotEmpty()) {
                                    SyncCache.removeTrackPath(entries.keys.first().toLong())
                                }
                                val button = findViewById<Button>(R.id.btn_run_data_re_submit)
                                if (button != null) {
                                    button?.visibility = View.GONE
                                }

                                // After the success result, a non-zero newYearTicket in the
                                // response opens a notice showing that count.
                                toast?.showResult(R.string.submit_success, 2000, R.drawable.ture_icon) {
                                    if (response.body()!!.data!!.newYearTicket != 0) {
                                        val noticeDialog = NoticeDialog(this@RunRecordsActivity)
                                        noticeDialog
                                            .showNotice("您已经完成了今天的5公里跑步，恭喜您已经获得" + response.body()!!.data!!.newYearTicket + "次投票机会") {}
                                    }
                                }
                                findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()

                                // Five seconds later, the next cached run is uploaded if any
                                // remain, which chains one upload after another.
                                CommonUtils.runDelayed(5000) {
                                    if (SyncCache.hasEntries()) {
                                        resubmit()
                                    }
                                }
                            }
                            return
                        } else if (response != null && response.code() == 500) {
                            toast?.showResult(
                                R.string.submit_fail,
                                2000,
                                R.drawable.close_icon
                            ) {}
                        } else if (response != null && response.body()?.code == -119993) {
                            PreferenceManager.setTrackId(-1)
                            val entries = SyncCache.getAllEntries()
                            if (null != entries && !entries.isEmpty() && entries.keys.first()!!.isNotEmpty()) {
                                SyncCache.removeTrackPath(entries.keys.first().toLong())
                            }
                            val button = findViewById<Button>(R.id.btn_run_data_re_submit)
                            button.visibility = View.GONE
                            toast?.showResult(
                                R.string.submit_success,
                                2000,
                                R.drawable.ture_icon
                            ) {}
                        } else {
                            // Any other response shows a failure result and keeps the entry for a
                            // retry through the button.
                            toast?.showResult(
                                R.string.submit_fail,
                                2000,
                                R.drawable.close_icon
                            ) {}
                        }

                    }

                }
            })
    }

    override fun resetView() {

    }

    /**
     * Returns early while finishing or when no dialog exists. A true value shows the dialog with
     * the given dismissable setting if it is not already showing. Otherwise a showing dialog is
     * dismissed.
     */
    fun setLoading(value: Boolean, dismissable: Boolean = true) {
        if (isFinishing) {
            return
        }
        if (null == dialog) {
            return
        }
        if (value && !dialog!!.isShowing()) {
            dialog!!.setDismissable(dismissable)

            dialog?.show()
            return
        }
        if (dialog!!.isShowing()) {
            dialog?.dismiss()
        }
    }

    /**
     * Keeps the presenter for showProgress and onCreate. The !! makes a null presenter throw here.
     */
    override fun onSuccess(presenter: ConnectContract.Presenter?) {
        this.presenter = presenter!!

    }

    /**
     * Every code, whatever its value, cancels the presenter's connection.
     */
    override fun showProgress(code: Int) {


        presenter.cancelConnect()
    }

    /**
     * These remaining View2 callbacks have empty bodies and change nothing on this screen.
     */
    override fun onResponse3(code: Int, resp: Resp<*>?) {

    }

    override fun onToast(code: Int, message: String?) {
    }

    override fun showConnecting() {

    }

    override fun showConnected() {
    }

    override fun showDisconnected() {
    }

    override fun showRetry() {
    }

    override fun showDone() {
    }

    override fun showError() {
    }

    override fun showMessage(code: Int, message: String?) {

    }
}
