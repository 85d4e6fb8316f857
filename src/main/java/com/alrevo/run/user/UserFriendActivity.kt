/*
 * Shows a paged, searchable, sortable list of members from the user service's friends call, in a
 * RecyclerView inside a pull-to-refresh layout. The sort options, search submit, pull refresh and
 * the adapter's load-more callback each change page, sortField or keyword and then call
 * reloadMembers, the one place a request is made. On success the page's results replace the
 * members array on page 1 or are appended after it, and updateMemberList pushes the result to the
 * adapter, the load-more flag and the empty-status view. When a request fails, page is stepped
 * back by one if it was above 1, so the next load-more asks for the same page again.
 */
package com.alrevo.run.user

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.Menu
import android.view.View
import com.alrevo.run.R
import com.alrevo.run.adapter.MemberAdapter as TeamMemberAdapter2
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.im.MemberDetailActivity
import com.alrevo.run.model.Member
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.widget.SuperSwipeRefreshLayout
import kotlinx.android.synthetic.main.activity_user_friend.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserFriendActivity : BaseActivity() {

    private lateinit var memberAdapter: TeamMemberAdapter2
    /**
     * Holds every page loaded so far under the current sort and keyword. It is reset only when a
     * page-1 response arrives, not when a reload starts.
     */
    private var members: Array<Member> = arrayOf()
    /**
     * One-based page number. Load-more raises it before the request, and failures or empty later
     * pages lower it again.
     */
    private var page = 1
    /**
     * Sent to the API as the sort key. The sort buttons set it to "pinyin", "total_mileage" or
     * "created_at".
     */
    private var sortField = "pinyin"
    private var keyword = ""
    private var sortVisible = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_friend)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.navigationIcon = ResourcesCompat.getDrawable(resources, R.drawable.ic_arrow_left, theme)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        toolbar.setOnMenuItemClickListener {
            // The sort menu item toggles the sort panel. Every menu click returns true, so it
            // counts as handled.
            if (it?.itemId == R.id.sort_member) {
                sortVisible = !sortVisible
                lay_member_sort.visibility = if (sortVisible) View.VISIBLE else View.GONE
            }
            true
        }
        rv_members.layoutManager = LinearLayoutManager(this)
        rv_members.layoutManager = LinearLayoutManager(this)
        // Tapping the signed-in user's own entry opens PersonalActivity, and tapping any other
        // member opens MemberDetailActivity with the member id. The last lambda is the adapter's
        // load-more hook: it moves to the next page and fetches it.
        memberAdapter = TeamMemberAdapter2(members, {
            if (it.id.isNotEmpty() && user != null && it.id ==user!!.id){
                startActivity(Intent(this,PersonalActivity::class.java))
            }else{
                startActivity(Intent(this, MemberDetailActivity::class.java).putExtra("id", it.id))
            }
        }, false, {
            page += 1
            reloadMembers()
        })
        rv_members.adapter = memberAdapter
        // Each sort choice restarts at page 1, so results in the new order replace the list
        // instead of being appended to the old one.
        txt_member_sort_synt.setOnClickListener {
            page = 1
            sortVisible = false
            sortField = "pinyin"
            lay_member_sort.visibility = View.GONE
            reloadMembers()
        }
        txt_member_sort_mile.setOnClickListener {
            page = 1
            sortVisible = false
            sortField = "total_mileage"
            lay_member_sort.visibility = View.GONE
            reloadMembers()
        }
        txt_member_sort_time.setOnClickListener {
            page = 1
            sortVisible = false
            sortField = "created_at"
            lay_member_sort.visibility = View.GONE
            reloadMembers()
        }
        cancel.setOnClickListener {
            sortVisible = false
            lay_member_sort.visibility = View.GONE
        }
        /*用户搜索成员事件*/
        input_search_member.setOnEditorActionListener { view, actionId, event ->
            CommonUtils.logMessage("action id $actionId event > $event")
            page = 1
            // The trimmed text becomes the search keyword. An empty box sends an empty keyword,
            // which the request uses the same way as the initial load.
            keyword = view?.text.toString().trim()
            reloadMembers()
            true
        }

        refresh_layout.setHeaderView(createHeaderView())
        /*刷新事件*/
        refresh_layout.setOnPullRefreshListener(object : SuperSwipeRefreshLayout.OnPullRefreshListener {
            override fun onPullDistance(distance: Int) {
            }

            override fun onPullStateChanged(canRefresh: Boolean) {
                pullText!!.text = if (canRefresh) "松开刷新" else "下拉刷新"
                pullArrow!!.visibility = View.VISIBLE
                pullArrow!!.rotation = if (canRefresh) 180f else 0f
            }

            // Restarts at page 1 and puts the header into its progress state. Both request
            // callbacks hide the progress view again.
            override fun onRefresh() {
                page = 1
                reloadMembers()
                pullText!!.text = "正在刷新"
                pullArrow!!.visibility = View.GONE
                pullProgress!!.visibility = View.VISIBLE
            }
        })
        // The first load uses page 1, the pinyin sort and an empty keyword.
        reloadMembers()
        StatusBarUtil.setTranslucentWithPadding(null,this,toolbar)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.sort, menu)
        return true
    }

    private fun reloadMembers() {
        if (page == 1)
            refresh_layout.isRefreshing = true
        // Captures the page this request is for. A callback whose page no longer matches is
        // dropped. For example, if page 2 is in flight and a sort change resets page to 1, the
        // page-2 reply arrives with requestPage 2 and page 1, so it is ignored.
        val requestPage = page
        api.userService().friends(keyword, sortField, page).enqueue(object : Callback<Resp<OfficialEventList<Member>>> {
            override fun onFailure(call: Call<Resp<OfficialEventList<Member>>>?, t: Throwable?) {
                if (requestPage != page) return
                refresh_layout.isRefreshing = false
                pullProgress!!.visibility = View.GONE
                // A first-page failure with nothing shown gives the no-friends status. Any other
                // failure steps page back, if it is above 1, and shows an error toast.
                if (page == 1 && members.isEmpty()) {
                    layout_status_empty.visibility = View.VISIBLE
                    layout_status.visibility = View.VISIBLE
                    txt_status_message.text = getString(R.string.txt_no_friends)
                } else {
                    if (page > 1) page -= 1
                    showToast(getString(R.string.txt_api_error))
                }
            }

            override fun onResponse(call: Call<Resp<OfficialEventList<Member>>>?, response: Response<Resp<OfficialEventList<Member>>>?) {
                if (requestPage != page) return
                refresh_layout.isRefreshing = false
                pullProgress!!.visibility = View.GONE
                if (response != null && response.isSuccessful) {
                    val eventList = response.body()!!.data
                    if (eventList != null) {
                        // On page 1 the list is replaced rather than added to. The += builds a new
                        // array each time.
                        if (page == 1)
                            members = arrayOf()
                        members += eventList.list
                        updateMemberList(members, eventList.isHasNextPage)
                    } else {
                        // A successful reply with null data shows a status on page 1, with a retry
                        // that calls reloadMembers again. On later pages it steps page back and
                        // passes the body to handleApiError.
                        if (page == 1) {
                            showStatus(response.body()) {
                                reloadMembers()
                            }
                        } else {
                            page -= 1
                            handleApiError(response.body())
                        }
                    }
                } else {
                    if (page == 1) {
                        showStatus(response?.body()) {
                            reloadMembers()
                        }
                    } else {
                        page -= 1
                        handleApiError(response?.body())
                    }
                }
            }
        })
    }

    private fun updateMemberList(members: Array<Member>, hasNextPage: Boolean) {
        // The load-more flag receives the inverse of hasNextPage.
        refresh_layout.setLoadMore(!hasNextPage)
        if (members.isNotEmpty()) {
            hideStatusLayout()
            memberAdapter.updateItems(members, hasNextPage)
            refresh_layout.setLoadMore(!hasNextPage)
        } else {
            // If no members have been collected at all, page 1 shows the no-friends status. On a
            // later page, page is stepped back instead.
            if (page == 1) {
                layout_status_empty.visibility = View.VISIBLE
                layout_status.visibility = View.VISIBLE
                txt_status_message.text = getString(R.string.txt_no_friends)
            } else {
                page--
            }
        }
    }
}
