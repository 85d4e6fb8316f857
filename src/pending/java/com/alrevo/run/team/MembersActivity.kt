/*
 * Lists one user's team members page by page, with search, three sort orders, pull-to-refresh and
 * load-more. Every search, sort, refresh and the first load reset page to 0 and call fetchMembers,
 * while the adapter's load-more callback increments page first. fetchMembers sends userId,
 * keyword, sortField and page to the team service; a page-0 reply replaces members and a later
 * reply appends to it. When a request fails or returns nothing, a later page is rolled back by one
 * so the next load-more asks for it again, and page 0 offers a retry dialog instead.
 */
package com.alrevo.run.team

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.adapter.MemberAdapter
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.Member
import com.alrevo.run.model.Resp
import com.alrevo.run.user.PersonalActivity
import com.alrevo.run.widget.ProgressLayout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MembersActivity : BaseActivity() {

    private var tag: String = this.javaClass.simpleName

    private lateinit var adapter: MemberAdapter
    /**
     * Replaced in onCreate by the "id" extra from the launching Intent and sent as the first
     * argument of every members request.
     */
    private var userId = "0"
    /**
     * Zero-based page index. 0 means reload from the start and replace the list; on a failed or
     * empty later page it is decremented, so it stays at the last page that loaded.
     */
    private var page = 0
    /**
     * Toggled by the sort_member menu item and kept equal to whether lay_member_sort is visible.
     */
    private var sortVisible = false
    private var sortField = "pinyin"
    /**
     * Trimmed text from the search box; it is kept when the sort order changes or the list is
     * refreshed.
     */
    private var keyword = ""

    /**
     * Holds every page loaded since the last page-0 reset; it is passed to the adapter in full
     * each time.
     */
    private var members: Array<Member> = arrayOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_members)

        // Hides the toolbar title and makes its back arrow behave like the system back button.
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false)
        }
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(ResourcesCompat.getDrawable(resources, R.drawable.ic_arrow_left, theme))
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }

        // Returns true for every item, so all menu clicks are consumed here, but only sort_member
        // toggles the sort panel.
        findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener { item ->
            if (item?.itemId == R.id.sort_member) {
                sortVisible = !sortVisible
                findViewById<ProgressLayout>(R.id.lay_member_sort).visibility = if (sortVisible) View.VISIBLE else View.GONE
            }
            true
        }

        userId = intent.getStringExtra("id")

        findViewById<RecyclerView>(R.id.rv_members).layoutManager = LinearLayoutManager(this)
        // A tapped member whose non-empty id equals the current user's id opens PersonalActivity;
        // every other member, including one with an empty id, opens MemberDetailActivity with that
        // id.
        adapter = MemberAdapter(members, {
            if (it.id.isNotEmpty() && this@MembersActivity.currentUser() != null && it.id == this@MembersActivity.currentUser()!!.id) {
                startActivity(Intent(this@MembersActivity, PersonalActivity::class.java))
            } else {
                startActivity(Intent(this@MembersActivity, MemberDetailActivity::class.java).putExtra("id", it.id))
            }
        }, false, {
            // Advances before fetching; fetchMembers undoes this if the request fails or returns
            // no members.
            page++
            fetchMembers()
        })
        findViewById<RecyclerView>(R.id.rv_members).adapter = adapter

        // Each sort option resets to page 0, hides the panel and refetches, keeping the current
        // keyword.
        findViewById<TextView>(R.id.txt_member_sort_synt).setOnClickListener {
            page = 0
            sortVisible = false
            sortField = "pinyin"
            findViewById<ProgressLayout>(R.id.lay_member_sort).visibility = View.GONE
            fetchMembers()
        }

        findViewById<TextView>(R.id.txt_member_sort_mile).setOnClickListener {
            page = 0
            sortVisible = false
            sortField = "total_mileage"
            findViewById<ProgressLayout>(R.id.lay_member_sort).visibility = View.GONE
            fetchMembers()
        }

        findViewById<TextView>(R.id.txt_member_sort_time).setOnClickListener {
            page = 0
            sortVisible = false
            sortField = "enqueue_time"
            findViewById<ProgressLayout>(R.id.lay_member_sort).visibility = View.GONE
            fetchMembers()
        }

        // Closes the panel without refetching, so sortField keeps its old value.
        findViewById<View>(R.id.cancel).setOnClickListener {
            sortVisible = false
            findViewById<ProgressLayout>(R.id.lay_member_sort).visibility = View.GONE
        }

        // Any editor action, not only search, starts a new page-0 query; returning true consumes
        // the event.
        findViewById<EditText>(R.id.input_search_member).setOnEditorActionListener({ view, _, _ ->
            page = 0
            keyword = view?.text.toString().trim()
            fetchMembers()

            true
        })

        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            page = 0
            fetchMembers()
        }

        fetchMembers()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.sort, menu)
        return true
    }

    private fun fetchMembers() {
        // Only page-0 loads show the refresh spinner; load-more does not.
        if (page == 0) {
            findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = true
        }
        apiClient().teamService().members(userId, keyword, sortField, page).enqueue(object : Callback<Resp<Array<Member>>> {
            override fun onFailure(call: Call<Resp<Array<Member>>>?, t: Throwable?) {
                findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
                // A failed first page offers a retry of the same request; a failed later page is
                // rolled back, for example from 2 to 1, so the next scroll asks for page 2 again.
                if (page == 0) {
                    this@MembersActivity.showRetryDialog(getString(R.string.txt_api_error), {
                        fetchMembers()
                    })
                } else {
                    page--
                    this@MembersActivity.showToast(getString(R.string.txt_api_error))
                }
            }

            override fun onResponse(call: Call<Resp<Array<Member>>>?, response: Response<Resp<Array<Member>>>?) {
                findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
                // A non-null data array counts as success even when it is empty; showMembers
                // handles that case.
                if (response != null && response.isSuccessful && response.body().data != null) {
                    // Clearing here makes a refresh, sort or search replace the old rows instead
                    // of adding to them.
                    if (page == 0) {
                        members = arrayOf()
                    }
                    // For example, 10 rows already held plus 4 new ones give 14, and hasMore is
                    // false because 4 is not 10.
                    members += response.body()!!.data!!
                    // a full page of 10 means more may follow
                    showMembers(members, response.body()!!.data!!.size == 10)
                } else {
                    // Uses the server's message when the body has a non-empty one, otherwise the
                    // generic API error text.
                    val message = if (response != null && response.body() != null) {
                        if (response.body().message.isNullOrEmpty()) getString(R.string.txt_api_error) else response.body().message
                    } else getString(R.string.txt_api_error)
                    // Same rule as onFailure: retry on page 0, roll back by one on later pages.
                    if (page == 0) {
                        this@MembersActivity.showRetryDialog(message, {
                            fetchMembers()
                        })
                    } else {
                        page--
                        this@MembersActivity.showToast(message)
                    }

                }
            }
        })
    }

    /**
     * members is the full accumulated list, so it is empty only when nothing has loaded since the
     * last page-0 reset, and in that case the adapter is not updated.
     */
    private fun showMembers(members: Array<Member>, hasMore: Boolean) {
        if (members.isNotEmpty()) {
            this@MembersActivity.hideStatusLayout()
            adapter.updateMembers(members, hasMore)
        } else {
            if (page == 0) {
                // An empty first page shows the no-friends text with a retry of the same query.
                this@MembersActivity.showRetryDialog(getString(R.string.txt_no_friends), {
                    fetchMembers()
                })
            } else {
                page--
            }
        }
    }
}
