/*
 * Shows the members of one group, identified by the "id" intent extra, in a paged list that
 * supports sorting, searching, pull-to-refresh and loading more. Each user action updates the
 * shared paging state (page, sortBy, searchKey) and then calls loadMembers, which asks the team
 * service for ten members per page. On a successful response, page 1 replaces the accumulated
 * members array and later pages are appended to it. updateMembers then passes the whole array to
 * the adapter. If a later page fails or comes back empty, page is decremented again so that the
 * next load-more requests the same page.
 */
package com.alrevo.run.im

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.Menu
import android.view.View
import com.alrevo.run.R
import com.alrevo.run.adapter.MemberAdapter as MembersAdapter
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.util.ToolbarHelper
import com.alrevo.run.model.Member
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.user.PersonalActivity
import com.alrevo.run.widget.SuperSwipeRefreshLayout
import kotlinx.android.synthetic.main.activity_im_members.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MembersActivity : BaseActivity() {
    private val tag: String = this.javaClass.simpleName
    private lateinit var adapter: MembersAdapter
    /**
     * Overwritten with the intent extra before any request is sent.
     */
    private var groupId: String = "0"
    /**
     * One-based page number. It is reset to 1 by sorting, searching and refreshing, and increased
     * by the adapter's load-more callback.
     */
    private var page: Int = 1
    /**
     * Sort key sent to the server. The three sort options set it, and it defaults to "pinyin".
     */
    private var sortBy: String = "pinyin"
    private var searchKey: String = ""
    /**
     * Accumulated list across pages. Appending with += builds a new array, and that array is what
     * gets handed to the adapter.
     */
    private var members: Array<Member> = Array(0) { Member() }
    private var sortLayoutVisible: Boolean = false
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // get data from intent
        val id = intent.getStringExtra("id")
        // With no id there is nothing to query, so the screen exits before the layout is inflated.
        // The return keeps the view setup below from running.
        if (id == null) {
            onBackPressed()
            return
        }
        groupId = id
        
        setContentView(R.layout.activity_im_members)
        setSupportActionBar(toolbar)
        ToolbarHelper.binder.bind(null, this, toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.navigationIcon = ResourcesCompat.getDrawable(resources, R.drawable.ic_arrow_left, theme)
        toolbar.setNavigationOnClickListener { _ ->
            onBackPressed()
        }
        toolbar.setOnMenuItemClickListener { item ->
            when (item?.itemId) {
                R.id.sort_member -> {
                    // The sort menu item only toggles the sort panel. Choosing a sort option is
                    // what triggers a reload.
                    sortLayoutVisible = !sortLayoutVisible
                    lay_member_sort.visibility = if (sortLayoutVisible) View.VISIBLE else View.GONE
                }
            }
            true
        }
        
        rv_members.layoutManager = LinearLayoutManager(this)
        adapter = MembersAdapter(members,
            {
                val member: Member = it
                val user = currentUser()
                // Tapping your own entry opens the personal page rather than member detail. The
                // emptiness check stops an empty id from matching.
                if (member.id.isNotEmpty() && user != null && member.id == user.id) {
                    startActivity(Intent(this, PersonalActivity::class.java))
                } else {
                    startActivity(Intent(this, MemberDetailActivity::class.java).putExtra("id", member.id))
                }
            },
            false,
            {
                // load the next page
                page += 1
                loadMembers()
            }
        )
        rv_members.adapter = adapter
        
        txt_member_sort_synt.setOnClickListener { _ ->
            page = 1
            sortLayoutVisible = false
            sortBy = "pinyin"
            lay_member_sort.visibility = View.GONE
            loadMembers()
        }
        txt_member_sort_mile.setOnClickListener { _ ->
            page = 1
            sortLayoutVisible = false
            sortBy = "total_mileage"
            lay_member_sort.visibility = View.GONE
            loadMembers()
        }
        txt_member_sort_time.setOnClickListener { _ ->
            page = 1
            sortLayoutVisible = false
            sortBy = "enqueue_time"
            lay_member_sort.visibility = View.GONE
            loadMembers()
        }
        lay_member_sort.setOnClickListener { _ ->
            sortLayoutVisible = false
            lay_member_sort.visibility = View.GONE
        }
        
        // Any editor action, whatever its actionId, starts a search with the trimmed text.
        // Returning true consumes the action.
        input_search_member.setOnEditorActionListener { view, actionId, event ->
            page = 1
            searchKey = view?.text.toString().trim()
            loadMembers()
            true
        }
        
        refresh_layout.setHeaderView(headerView())
        refresh_layout.setOnPullRefreshListener(object : SuperSwipeRefreshLayout.OnPullRefreshListener {
            override fun onRefresh() {
                page = 1
                refreshText()!!.text = "正在刷新"
                refreshArrow()!!.visibility = View.GONE
                progressBar()!!.visibility = View.VISIBLE
                loadMembers()
            }
            
            // The enable flag flips the arrow 180 degrees and switches the hint text, which shows
            // whether releasing will refresh.
            override fun onPullEnable(enable: Boolean) {
                refreshText()!!.text = if (enable) "松开刷新" else "下拉刷新"
                refreshArrow()!!.visibility = View.VISIBLE
                refreshArrow()!!.rotation = if (enable) 180f else 0f
            }
            
            override fun onPullDistance(distance: Int) {
            
            }
        })
        
        loadMembers()
    }
    
    override fun onResume() {
        super.onResume()
    }
    
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.sort, menu)
        return true
    }
    
    private fun loadMembers() {
        // The refresh spinner is shown only for the first page. Later pages are started from the
        // adapter's load-more callback.
        if (page == 1) {
            refresh_layout.isRefreshing = true
        }
        // Arguments are the group, page number, page size of 10, search text and sort key.
        apiService().teamService().members(
            groupId, page, 10, searchKey, sortBy
        ).enqueue(object : Callback<Resp<OfficialEventList<Member>>> {
            override fun onFailure(call: Call<Resp<OfficialEventList<Member>>>?, t: Throwable?) {
                refresh_layout.isRefreshing = false
                progressBar()!!.visibility = View.GONE
                // If page 1 fails, a retry dialog is shown. If a later page fails, page is rolled
                // back, for example from 3 to 2, so the next load-more asks for page 3 again.
                if (page == 1) {
                    showRetryDialog(getString(R.string.txt_api_error)) { loadMembers() }
                } else {
                    --page
                    showMessage(getString(R.string.txt_api_error))
                }
            }
            
            override fun onResponse(call: Call<Resp<OfficialEventList<Member>>>?, response: Response<Resp<OfficialEventList<Member>>>?) {
                refresh_layout.isRefreshing = false
                progressBar()!!.visibility = View.GONE
                var requestSuccess = false
                if (response != null && response.isSuccessful) {
                    val body = response.body()!!
                    var code: Int = body.code
                    var data: OfficialEventList<Member>? = body.data
                    // Only code 1 together with non-null data counts as success. Anything else
                    // goes to handleError with the body, which may be null.
                    if (code == 1) {
                        if (data != null) {
                            if (page == 1) {
                                members = Array(0) { Member() }
                            }
                            // For example, page 1 returns 10 members and page 2 adds 10 more, so
                            // the adapter receives all 20.
                            members += data.list
                            updateMembers(members, data.isHasNextPage)
                            requestSuccess = true
                        }
                    }
                }
                if (!requestSuccess && response != null) {
                    handleError(response.body())
                }
            }
        })
    }
    
    private fun updateMembers(members: Array<Member>, hasNextPage: Boolean) {
        if (members.isNotEmpty()) {
            hideStatus()
            adapter.updateMembers(members, hasNextPage)
            // The value passed is the negation of hasNextPage, so it is true when the server
            // reports no further page.
            refresh_layout.setLoadMore(!hasNextPage)
        } else if (page == 1) {
            showRetryDialog(getString(R.string.txt_no_friends)) {
                loadMembers()
            }
        } else {
            // An empty later page undoes the increment made by the load-more callback.
            page -= 1
        }
    }
}
