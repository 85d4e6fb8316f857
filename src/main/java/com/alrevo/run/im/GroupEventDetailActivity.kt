/*
 * Shows one group event: it fetches the event's detail, fills a header view with title, end date,
 * description and member count, offers a join button, and lists the joined members in a
 * four-column grid under that header. Every resume and every pull-to-refresh calls
 * loadEventDetail. On success that calls bindEvent, which calls loadMembers, whose result reaches
 * showMembers. A successful joinEvent restarts the same chain. The two header views are inflated
 * once in onCreate and reused by every bind, and layoutManager must be set before showMembers
 * installs its span lookup.
 */
package com.alrevo.run.im

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.adapter.JoinMemberAdapter
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.util.ToolbarUtil
import com.alrevo.run.model.Chat
import com.alrevo.run.model.ChatEvent
import com.alrevo.run.model.Member
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.widget.SuperSwipeRefreshLayout
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.android.synthetic.main.activity_group_event_detail.*
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GroupEventDetailActivity : BaseActivity() {

    /**
     * Reset to an empty array at the start of each loadEventDetail.
     */
    private var members: Array<Member> = arrayOf()
    private lateinit var detailHeader: View
    private lateinit var numHeader: View
    private lateinit var layoutManager: GridLayoutManager
    /**
     * Parsed from the "id" string extra and sent with every detail and member request; it stays 0
     * when the extra is absent.
     */
    private var eventId = 0
    /**
     * Output format for the event's end date: year, month and day with Chinese unit characters and
     * no time part.
     */
    private val dateFormatCn = SimpleDateFormat("yyyy年MM月dd日",
            Locale.CHINA)
    /**
     * Input format that the server's end_date string must match for parse to succeed.
     */
    private val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            Locale.CHINESE)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val id = intent.getStringExtra("id")
        if (id != null) {
            // A non-numeric extra makes toInt throw NumberFormatException.
            eventId = id.toInt()
        } else {
            onBackPressed()
        }

        setContentView(R.layout.activity_group_event_detail)
        setupToolbar()
        ToolbarUtil.setupToolbar(null, this, toolbar)
        detailHeader = LayoutInflater.from(this)
                .inflate(R.layout.header_event_detail, null, false)
        numHeader = LayoutInflater.from(this).inflate(R.layout.header_event_num, null, false)

        // The listener below drives this header's text, arrow and progress views through the base
        // class accessors.
        refresh_layout.setHeaderView(createRefreshHeader())

        refresh_layout.setOnPullRefreshListener(object : SuperSwipeRefreshLayout.OnPullRefreshListener {
            override fun onRefresh() {
                loadEventDetail()
                // The progress shown here is hidden again by both callbacks of loadEventDetail.
                refreshHeaderText()!!.text = "正在刷新"
                refreshHeaderArrow()!!.visibility = View.GONE
                refreshHeaderProgress()!!.visibility = View.VISIBLE
            }

            override fun onPullDistance(distance: Int) {

            }

            override fun onPullStateChanged(release: Boolean) {
                // release is true once the pull is far enough to trigger a refresh, so the arrow
                // flips 180 degrees and the text asks the user to let go.
                refreshHeaderText()!!.text = if (release) "松开刷新" else "下拉刷新"
                refreshHeaderArrow()!!.visibility = View.VISIBLE
                refreshHeaderArrow()!!.rotation = if (release) 180f else 0f
            }

        })
        // Four columns: each member takes one cell, and header rows span all four through the
        // lookup set in showMembers.
        layoutManager = GridLayoutManager(this, 4)

        rv_content.layoutManager = layoutManager
    }

    override fun onResume() {
        super.onResume()
        loadEventDetail()
    }

    fun bindEvent(data: ChatEvent) {
        // When not joined, the button is enabled as "+1" and starts joinEvent. When joined, it is
        // disabled, greyed and given a do-nothing listener.
        if (!data.is_join) {
            btn_join.isEnabled = true
            btn_join.text = "+1"
            btn_join.setOnClickListener {
                joinEvent(data)
            }
        } else {
            btn_join.isEnabled = false
            btn_join.text = "已加入"
            btn_join.setBackgroundResource(R.drawable.btn_bright_gray_pressed)
            btn_join.setOnClickListener(NoOpClickListener)
        }
        // layout_join was hidden when the load began and is shown only once a detail has been
        // bound.
        layout_join.visibility = View.VISIBLE
        detailHeader.apply {
            (findViewById<View>(R.id.txt_event_title) as TextView).text = data.title
            val date = Calendar.getInstance()
            // SimpleDateFormat.parse throws ParseException if end_date doesn't match the
            // "yyyy-MM-dd HH:mm:ss" pattern.
            date.time = dateTimeFormat.parse(data.end_date)
            (findViewById<View>(R.id.txt_event_date) as TextView).text = dateFormatCn.format(date.time)
            (findViewById<View>(R.id.txt_event_desc) as TextView).text = data.description
            (findViewById<View>(R.id.txt_event_members_num) as TextView).text = "(${data.member_count})"
        }
        // Members are fetched after every bind, so a refresh reloads both the detail and the
        // member grid.
        loadMembers()
    }

    fun showMembers(data: List<Chat.JoinMember>) {
        // A new adapter is built on each load, with detailHeader as its header; member clicks go
        // to a callback that does nothing.
        val joinAdapter = JoinMemberAdapter(data, detailHeader, NoOpJoinMemberCallback)

        rv_content.adapter = joinAdapter
        // Header items take the whole row of the grid.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // With spanCount 4, a header position returns 4 and fills a whole row, while each
            // member returns 1, giving four members per row.
            override fun getSpanSize(position: Int): Int =
                    if (joinAdapter.isHeader(position)) layoutManager.spanCount else 1
        }
    }

    fun joinEvent(data: ChatEvent) {
        showLoading(true)
        // Success is code 1 in the response body. A successful join reloads the detail, which
        // rebinds the button into its joined state. Otherwise the server's msg is toasted if it is
        // non-empty, and handleErrorResponse handles the rest.
        api().chatService().chatEventJoin(data.id.toInt())
                .enqueue(object : Callback<Resp<JSONObject>> {
                    override fun onFailure(call: Call<Resp<JSONObject>>?, t: Throwable?) {
                        showLoading(false)
                        showToast(getString(R.string.txt_api_error))
                    }

                    override fun onResponse(call: Call<Resp<JSONObject>>?, rsp: Response<Resp<JSONObject>>?) {
                        showLoading(false)
                        if (rsp != null && rsp.isSuccessful &&
                                rsp.body()!!.code == 1) {
                            loadEventDetail()
                        } else if(rsp?.body() != null &&
                                !rsp.body()!!.msg.isNullOrEmpty()) {
                            showToast(rsp.body()!!.msg)
                        } else {
                            handleErrorResponse(rsp?.body())
                        }
                    }

                })
    }

    fun loadMembers() {
        // Requests page 1 with a size of 50, so only the first 50 members are shown.
        api().chatService().chatEventMembers(eventId, 1, 50)
                .enqueue(object : Callback<Resp<OfficialEventList<Chat.JoinMember>>> {
                    override fun onFailure(call: Call<Resp<OfficialEventList<Chat.JoinMember>>>?, t: Throwable?) {
                        showLoading(false)
                        showToast(getString(R.string.txt_api_error))
                    }

                    override fun onResponse(call: Call<Resp<OfficialEventList<Chat.JoinMember>>>?, rsp: Response<Resp<OfficialEventList<Chat.JoinMember>>>?) {
                        showLoading(false)
                        if (rsp != null && rsp.isSuccessful &&
                                rsp.body()!!.code == 1) {
                            // Non-null assertions: a code-1 body is expected to carry data with a
                            // list.
                            showMembers(rsp.body()?.data!!.list)
                        } else if (rsp?.body() != null &&
                                !rsp.body()!!.msg.isNullOrEmpty()) {
                            showToast(rsp.body()!!.msg)
                        } else {
                            handleErrorResponse(rsp?.body())
                        }
                    }

                })
    }

    fun loadEventDetail() {
        // Starts the spinner, hides the join bar and clears members before the request. Both
        // callbacks stop the spinner.
        refresh_layout.setRefreshing(true)
        layout_join.visibility = View.GONE
        members = arrayOf()
        api().chatService().chatEventDetail(eventId)
                .enqueue(object : Callback<Resp<ChatEvent>> {
                    override fun onFailure(call: Call<Resp<ChatEvent>>?, t: Throwable?) {
                        refresh_layout.setRefreshing(false)
                        refreshHeaderProgress()!!.visibility = View.GONE
                        // The error view's retry action simply repeats this load.
                        showError(getString(R.string.txt_api_error)) {
                            loadEventDetail()
                        }
                    }

                    override fun onResponse(call: Call<Resp<ChatEvent>>?, rsp: Response<Resp<ChatEvent>>?) {
                        refresh_layout.setRefreshing(false)
                        refreshHeaderProgress()!!.visibility = View.GONE
                        // Binding needs HTTP success, code 1 and non-null data; any other outcome
                        // falls through to the error view.
                        if (rsp != null && rsp.isSuccessful &&
                                rsp.body()!!.code == 1 &&
                                rsp.body()!!.data != null) {
                            hideError()
                            bindEvent(rsp.body()!!.data!!)
                        } else {
                            // Uses the server's msg when the body has a non-empty one, and the
                            // generic API error string otherwise.
                            val err = if (rsp?.body() == null
                                    || rsp.body()!!.msg.isNullOrEmpty())
                                getString(R.string.txt_api_error) else rsp.body()!!.msg
                            showError(err) {
                                loadEventDetail()
                            }
                        }
                    }

                })
    }

    /**
     * A single shared listener that swallows clicks. It replaces the joinEvent listener once the
     * user has joined.
     */
    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(view: View?) {

        }
    }

    /**
     * A stateless function object handed to JoinMemberAdapter, so tapping a member does nothing.
     */
    private object NoOpJoinMemberCallback : (Chat.JoinMember) -> Unit {
        override fun invoke(member: Chat.JoinMember) {

        }
    }

}
