/*
 * Shows a runner's moment timeline, either the signed-in user's or the one whose id arrives in the
 * intent, as day-grouped cards in a RecyclerView. onCreate calls initViews, which picks the user
 * id, sets up the pull-to-refresh header and adapter and shows cached entries, then queues the
 * first fetch of page 1. Each successful fetchTimeLines response appends to timeLines, rebuilds
 * the day buckets in timeCounts with groupByDate, hands them to the adapter and advances page.
 * Pull-to-refresh and the adapter's load-more callback both go through fetchTimeLines, so they
 * share page and timeLines.
 */
package com.alrevo.run.social

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.Moment
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.moment.TimeLine
import com.alrevo.run.provider.MomentHelper
import com.alrevo.run.social.adapter.TimelineAdapter
import com.alrevo.run.social.moment.TimelineViewHolder
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.widget.SuperSwipeRefreshLayout
import kotlinx.android.synthetic.main.activity_timeline.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TimelineActivity : BaseActivity(), TimelineViewHolder.OnTimelineClickListener {

    val activityName = this::class.java.simpleName

    private var mLayoutManager = LinearLayoutManager(this)
    var adapter: TimelineAdapter? = null
        private set
    private lateinit var helper: MomentHelper
    /**
     * Next page number to request; it is 1-based and only increases after a successful response.
     */
    var page = 1
    /**
     * Every entry fetched since the last reset, across all pages, in the order the server returned
     * them.
     */
    var timeLines = ArrayList<TimeLine>()
        private set
    /**
     * Day buckets rebuilt from scratch by groupByDate and passed to the adapter whole.
     */
    var timeCounts = ArrayList<Moment.TimeCount>()
        private set
    private var cachedTimeLines = ArrayList<TimeLine>()
    /**
     * Becomes false after the first response or failure, whichever comes first.
     */
    var initialLoad = true
    /**
     * Formats dates as day keys, so two entries match only if they fall on the same calendar day
     * in the device's default time zone.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    private var userId = ""
    /**
     * True when no user id came in the intent. Only then is the local cache read and written.
     */
    private var isOwnTimeline = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_timeline)

        helper = MomentHelper(this)
        if (timeline_toolbar != null) {
            setSupportActionBar(timeline_toolbar)
            supportActionBar!!.setDisplayShowTitleEnabled(false)
            timeline_toolbar!!.setNavigationIcon(R.drawable.ic_arrow_left)
            timeline_toolbar!!.setNavigationOnClickListener { onBackPressed() }
        }
        initViews()
        StatusBarUtil.setTranslucentWithPadding(null, this, timeline_toolbar)

        // Runs on the layout's message queue after onCreate returns, so the refresh indicator is
        // set on a live view before page 1 is fetched.
        refresh_layout.post {
            refresh_layout.setRefreshing(true)
            page = 1
            fetchTimeLines()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    fun initViews() {
        val uid = intent.getStringExtra(EXTRA_UUID)
        // A missing or empty extra means the signed-in user's own timeline, and userId falls back
        // to the stored user's id.
        isOwnTimeline = uid.isNullOrEmpty()
        userId = if (uid.isNullOrEmpty()) {
            PreferenceManager.getUser().id
        } else {
            uid
        }

        val nickname = intent.getStringExtra(EXTRA_NICKNAME)
        if (!nickname.isNullOrEmpty()) {
            title_tv.text = "$nickname" + "的跑友圈"
        } else {
            title_tv.text = "我的跑友圈"
        }

        recyclerView.layoutManager = mLayoutManager
        recyclerView.itemAnimator = null

        refresh_layout.setHeaderView(createHeaderView())
        refresh_layout.setOnPullRefreshListener(object : SuperSwipeRefreshLayout.OnPullRefreshListener {
            override fun onPullEnable(enable: Boolean) {
                getPullText()!!.text = if (enable) "松开刷新" else "下拉刷新"
                getPullArrow()!!.visibility = View.VISIBLE
                getPullArrow()!!.rotation = if (enable) 180f else 0f
            }

            override fun onRefresh() {
                // Clearing before resetting page stops page 1 from being appended a second time
                // onto the old entries.
                timeLines.clear()
                page = 1
                fetchTimeLines()
                getPullText()!!.text = "正在刷新"
                getPullArrow()!!.visibility = View.GONE
                getPullProgress()!!.visibility = View.VISIBLE
            }

            override fun onPullDistance(distance: Int) {}
        })

        // The adapter calls this to load more, and it fetches whatever page currently holds.
        adapter = TimelineAdapter(this, {
            fetchTimeLines()
        })
        recyclerView.adapter = adapter

        // The own timeline is cached under user id 0, not the real id. It fills the list before
        // the network answers.
        cachedTimeLines = helper.getAllTimeLineByUserId(0)
        if (isOwnTimeline && cachedTimeLines.size > 0) {
            groupByDate(cachedTimeLines)
            adapter!!.setTimeCounts(timeCounts, timeCounts.size, false)
        }
    }

    fun fetchTimeLines() {
        hideStatusLayout()
        api.momentService.GetUserTimeLine(page, userId)!!.enqueue(object : Callback<Resp<OfficialEventList<TimeLine>>> {
            override fun onResponse(call: Call<Resp<OfficialEventList<TimeLine>>>, response: Response<Resp<OfficialEventList<TimeLine>>>) {
                initialLoad = false
                refresh_layout.setRefreshing(false)
                getPullProgress()!!.visibility = View.GONE

                // Only an HTTP success whose body has code 1 and non-null data counts. Anything
                // else goes to handleApiError with the body, which may be null.
                if (response.isSuccessful && response.body()!!.code == 1 && response.body()?.data != null) {
                    val data = response.body()!!.data
                    val timelineList = data!!.list as ArrayList<TimeLine>
                    timeLines.addAll(timelineList)
                    val hasNextPage = response.body()!!.data!!.isHasNextPage
                    // Regroups the whole accumulated list, not just the new page, so the buckets
                    // stay consistent with timeLines.
                    groupByDate(timeLines)

                    // Page 1 with no entries shows the empty status. The adapter is still updated,
                    // which clears any cached buckets.
                    if (page == 1) {
                        if (timelineList.size == 0) {
                            layout_status_empty.visibility = View.VISIBLE
                            layout_status.visibility = View.VISIBLE
                            txt_status_message.text = getString(R.string.txt_no_timeline)
                        }
                        adapter!!.setTimeCounts(timeCounts, timeCounts.size, hasNextPage)

                        // On the own timeline, page one replaces the cached entries stored under
                        // id 0, and later pages are added to that cache.
                        if (isOwnTimeline) {
                            helper.deleteTimelineByUserId(0)
                            helper.saveTimeLineList(timelineList)
                        }
                    } else {
                        adapter!!.setTimeCounts(timeCounts, timeCounts.size, hasNextPage)
                        if (isOwnTimeline) {
                            helper.saveTimeLineList(timelineList)
                        }
                    }
                    // The layout gets the negation of hasNextPage.
                    refresh_layout.setLoadMore(!hasNextPage)
                    // Advanced only on success, so after an error or failure the next call asks
                    // for the same page again.
                    page++
                } else {
                    handleApiError(response.body())
                }
            }

            override fun onFailure(call: Call<Resp<OfficialEventList<TimeLine>>>, t: Throwable) {
                // The page and the list stay untouched here. Only the spinner is stopped and the
                // error logged.
                initialLoad = false
                refresh_layout.setRefreshing(false)
                getPullProgress()!!.visibility = View.GONE
                CommonUtils.logError(t, activityName)
            }
        })
    }

    // Groups consecutive timeline entries into one bucket per calendar day
    fun groupByDate(timeLines: ArrayList<TimeLine>) {
        // An empty list gives an empty range here, so timeCounts ends up empty.
        timeCounts.clear()
        var currentDay = ""
        var currentTimeIndex = 0

        // Only neighbouring entries are merged. For days A, A, B, A the result is three buckets
        // holding 2, 1 and 1 entries, so the input must already be ordered by time.
        for (i in 0..(timeLines.size - 1)) {
            // created_at is read as seconds and multiplied by 1000 to get the milliseconds Date
            // expects.
            val createdDate = Date(timeLines[i].created_at.toLong() * 1000)
            val dayStringOf = dateFormat.format(createdDate)

            when {
                // The empty day key marks the first entry, which opens the first bucket.
                currentDay == "" -> {
                    val timeCount = Moment.TimeCount()
                    timeCount.list!!.add(timeLines[i])
                    timeCounts.add(timeCount)
                    currentDay = dayStringOf
                }
                currentDay == dayStringOf -> {
                    val timeCount = timeCounts[currentTimeIndex]
                    timeCount.list!!.add(timeLines[i])
                }
                else -> {
                    // currentTimeIndex always points at the last bucket, because buckets are only
                    // ever appended.
                    currentTimeIndex += 1
                    val timeCount = Moment.TimeCount()
                    timeCount.list!!.add(timeLines[i])
                    timeCounts.add(timeCount)
                    currentDay = dayStringOf
                }
            }
        }
    }

    /**
     * Opens the detail screen for the clicked moment id.
     */
    override fun onItemClick(id: String) {
        val intent = Intent(this, MomentDetailActivity::class.java)
        intent.putExtra(MomentDetailActivity.extraKey, id)
        startActivity(intent)
    }

    companion object {
        /**
         * Intent extra keys read by initViews. A caller must use these same strings to show
         * another user's timeline.
         */
        private var EXTRA_UUID = "uuid"
        private var EXTRA_NICKNAME = "nickname"
    }

}
