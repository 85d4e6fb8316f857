/*
 * Shows a paged list of friend requests in a pull-to-refresh list and lets the user confirm one by
 * tapping it. Pull-to-refresh resets page to 1, and the adapter's load-more callback increments
 * it. Both then call loadRequests, which fetches that page and either replaces (page 1) or extends
 * the accumulated requests array before passing it to the adapter. A failed page beyond the first
 * rolls page back so the next load-more asks for the same page. A successful confirmation in
 * handleRequest reloads the list from page 1.
 */
package com.alrevo.run.message

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.alrevo.run.R
import com.alrevo.run.adapter.MessageAdapter
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.Message
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.widget.SuperSwipeRefreshLayout
import kotlinx.android.synthetic.main.activity_friend_request.*
import retrofit2.Call
import retrofit2.Response

class FriendRequestActivity : BaseActivity() {
    /**
     * Next page number to request, shared by refresh, load-more and the error rollback in
     * loadRequests.
     */
    private var page = 1
    private lateinit var adapter: MessageAdapter
    /**
     * Items gathered across all loaded pages; cleared only when a page-1 response succeeds.
     */
    private var requests = arrayOf<Message>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_friend_request)
        setupToolbar()
        StatusBarUtil.setTranslucentWithPadding(null, this, toolbar)

        rv_request.layoutManager = LinearLayoutManager(this@FriendRequestActivity)
        refresh_layout.setHeaderView(createHeaderView())
        refresh_layout.setOnPullRefreshListener(object : SuperSwipeRefreshLayout.OnPullRefreshListener {
            override fun onRefresh() {
                // Set before loadRequests so the response replaces requests instead of appending
                // to them.
                page = 1
                pullText!!.text = "正在刷新"
                pullArrow!!.visibility = View.GONE
                pullProgress!!.visibility = View.VISIBLE
                loadRequests()
            }

            override fun onPullDistance(distance: Int) {

            }

            override fun onPullStateChanged(enough: Boolean) {
                // enough means the pull has passed the trigger distance; the arrow flips 180
                // degrees to show that releasing will refresh.
                pullText!!.text = if (enough) "松开刷新" else "下拉刷新"
                pullArrow!!.visibility = View.VISIBLE
                pullArrow!!.rotation = if (enough) 180f else 0f
            }
        })
        // The first lambda ignores taps on messages with an empty user_id; the last is load-more,
        // which bumps page before fetching, e.g. 2 to 3.
        adapter = MessageAdapter(
                arrayOf<Message>(),
                { message ->
                    if (message.user_id.isNotEmpty()) {
                        handleRequest(message)
                    }
                },
                false,
                { page++; loadRequests() }
        )
        rv_request.adapter = adapter
        loadRequests()
    }
    fun loadRequests() {
        // The refresh spinner is shown for every load, load-more included.
        refresh_layout.isRefreshing = true
        api.messageService().request(page).enqueue(object : retrofit2.Callback<Resp<OfficialEventList<Message>>> {
            override fun onResponse(call: Call<Resp<OfficialEventList<Message>>>?, response: Response<Resp<OfficialEventList<Message>>>?) {
                refresh_layout.isRefreshing = false
                pullProgress!!.visibility = View.GONE
                // Success needs an HTTP success, non-null data and code 1; anything else goes to
                // the error branch.
                if (response != null && response.isSuccessful && response.body()!!.data != null && response.body()!!.code == 1) {
                    // On page 1 the old items are dropped, e.g. three loaded pages collapse to the
                    // fresh first page.
                    if (page == 1) {
                        requests = arrayOf()
                    }
                    requests += response.body()!!.data!!.list
                    showRequests(requests, response.body()!!.data!!.isHasNextPage)
                } else {
                    // A page-1 failure shows the full status layout with a retry; a later-page
                    // failure undoes the increment, e.g. page 3 fails, page returns to 2, and the
                    // next load-more asks for 3 again.
                    if (page == 1) {
                        this@FriendRequestActivity.showStatus(response?.body()) {
                            loadRequests()
                        }
                    } else {
                        page--
                        handleApiError(response?.body())
                    }
                }
            }

            override fun onFailure(call: Call<Resp<OfficialEventList<Message>>>?, t: Throwable?) {
                refresh_layout.isRefreshing = false
                pullProgress!!.visibility = View.GONE
                if (page == 1) {
                    showStatusLayout(getString(R.string.txt_api_error)) {
                        loadRequests()
                    }
                } else {
                    page--
                    showToast(getString(R.string.txt_api_error))
                }
            }
        })
    }

    fun showRequests(requests: Array<Message>, hasNext: Boolean) {
        refresh_layout.setLoadMore(!hasNext)
        // Removes a status layout left by an earlier first-page failure once data arrives.
        hideStatusLayout()
        adapter.updateItems(requests, hasNext)
    }

    /**
     * The parameter holds the whole message; only its user_id is sent to confirm.
     */
    fun handleRequest(id: Message) {
        showProgress(true)
        api.friendService.confirm(id.user_id)!!.enqueue(object : retrofit2.Callback<Resp<Team.Evict>> {
            override fun onResponse(call: Call<Resp<Team.Evict>>?, response: Response<Resp<Team.Evict>>?) {
                showProgress(false)
                if (response != null && response.isSuccessful && response.body() != null && response.body()!!.code == 1) {
                    // The block given to showToast resets page to 1 and reloads, so the list is
                    // rebuilt from the first page.
                    showToast(response.body()!!.msg) {
                        page = 1
                        loadRequests()
                    }
                } else {
                    handleApiError(response!!.body())
                }
            }

            override fun onFailure(call: Call<Resp<Team.Evict>>?, t: Throwable?) {
                showProgress(false)
                showToast(getString(R.string.txt_api_error))
            }
        })
    }
}
