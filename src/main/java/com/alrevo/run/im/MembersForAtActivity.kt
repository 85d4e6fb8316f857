/*
 * Lets the user pick a team member to mention and returns that member's id, nick name and avatar
 * as the activity result. onCreate wires the list, the search box and pull-to-refresh so that each
 * one resets or advances `page` and then calls fetchMembers. fetchMembers requests ten members per
 * page for the current user's team, sorted by pinyin and filtered by the current keyword. Good
 * pages go to filterAndRenderMembers. `page` and `members` are shared by every callback, and
 * failed later pages step `page` back.
 */
package com.alrevo.run.im

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.LinearLayoutManager
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.adapter.MemberListAdapter
import com.alrevo.run.util.SessionHolder
import com.alrevo.run.util.ToolbarHelper
import com.alrevo.run.model.Member
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import kotlinx.android.synthetic.main.activity_members_at.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MembersForAtActivity : BaseActivity() {
    private val className = javaClass.simpleName
    private var teamId = ""
    /**
     * One-based page index; search and refresh set it to 1, and load-more increments it before
     * fetching.
     */
    private var page = 1
    private val sortType = "pinyin"
    private var keyword = ""
    private var members = ArrayList<Member>()
    private lateinit var adapter: MemberListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_members_at)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.navigationIcon = ResourcesCompat.getDrawable(resources, R.drawable.ic_arrow_left, theme)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        ToolbarHelper.setupToolbar(null, this, toolbar)
        teamId = SessionHolder.currentUser().team_info.id
        rv_members.layoutManager = LinearLayoutManager(this)
        // The adapter starts empty. The first lambda handles a picked member and the last one
        // loads the next page.
        adapter = MemberListAdapter(members.toTypedArray(), {
            // The caller reads the id, name and avatar extras from this result intent.
            setResult(Activity.RESULT_OK, Intent(this, GroupChatActivity::class.java)
                    .putExtra("id", it.id)
                    .putExtra("name", it.nick_name)
                    .putExtra("avatar", it.avatar))
            finish()
        }, false, {
            // If this request fails or comes back empty, the page is stepped back, so the next
            // load-more asks for the same page again.
            page += 1
            fetchMembers()
        })
        rv_members.adapter = adapter
        input_search_member.setOnEditorActionListener { v, actionId, event ->
            page = 1
            // A new search always restarts from page 1 with the trimmed text.
            keyword = v?.text.toString().trim()
            fetchMembers()
            true
        }
        refresh_layout.setOnRefreshListener {
            page = 1
            fetchMembers()
        }
        fetchMembers()
    }

    override fun onResume() {
        super.onResume()
    }

    private fun fetchMembers() {
        // The spinner is shown only for first-page loads, but both callbacks clear it.
        if (page == 1) refresh_layout.isRefreshing = true
        apiClient().teamService().members(teamId, page, 10, keyword, sortType)
                .enqueue(object : Callback<Resp<OfficialEventList<Member>>> {
                    override fun onFailure(call: Call<Resp<OfficialEventList<Member>>>, t: Throwable) {
                        refresh_layout.isRefreshing = false
                        // A failed first page is replaced by an error view whose retry refetches
                        // page 1. A failed later page is undone, so a failing page 3 leaves page
                        // at 2.
                        if (page == 1) showEmptyView(getString(R.string.txt_api_error)) {
                            fetchMembers()
                        } else {
                            page--
                            showToast(getString(R.string.txt_api_error))
                        }
                    }

                    override fun onResponse(call: Call<Resp<OfficialEventList<Member>>>, response: Response<Resp<OfficialEventList<Member>>>) {
                        refresh_layout.isRefreshing = false
                        // Any non-2xx status, a code other than 1 or missing data counts as an
                        // error.
                        if (!response.isSuccessful || response.body()!!.code != 1 || response.body()?.data == null) {
                            // Falls back to the generic error text when the body or its message is
                            // missing.
                            val message = if (response.body() == null) getString(R.string.txt_api_error) else
                                if (response.body()?.message.isNullOrEmpty())
                                    getString(R.string.txt_api_error) else response.body()?.message!!
                            if (page == 1) showRespError(this@MembersForAtActivity, response.body()) {
                                fetchMembers()
                            } else {
                                page--
                                showToast(message)
                            }
                        } else {
                            // the first page replaces the list, later pages append to it
                            if (page == 1) {
                                // Page 1 drops all earlier results, including those from a
                                // previous keyword.
                                members = ArrayList()
                            }
                            val data = response.body()!!.data!!
                            members.addAll(data.list)
                            // The whole accumulated list is passed, not only the new page, because
                            // the adapter replaces its items.
                            filterAndRenderMembers(members, data.isHasNextPage)
                        }
                    }
                })
    }

    private fun filterAndRenderMembers(list: ArrayList<Member>, hasNextPage: Boolean) {
        if (list.isNotEmpty()) {
            hideEmptyView()
            // the current user is not offered for mentioning
            val newMembers = ArrayList<Member>()
            list.forEach {
                // Members are compared to the signed-in user by id.
                if (it.id != SessionHolder.currentUser().id) newMembers.add(it)
            }
            adapter.updateItems(newMembers.toTypedArray(), hasNextPage)
        } else {
            // An empty page 1 shows the no-friends view with a retry. An empty later page just
            // undoes the increment.
            if (page == 1) {
                showEmptyView(getString(R.string.txt_no_friends)) {
                    fetchMembers()
                }
            } else {
                page--
            }
        }
    }
}
