/*
 * Fetches team members' uniform entries page by page from the cloth service and shows them in a
 * list that supports pull-to-refresh and load-more. The activity's own adapter is wrapped in an
 * LRecyclerViewAdapter, and that wrapper is what the list displays. The first page fills the list
 * once. Pull-to-refresh resets to page 1 and replaces the data, while load-more advances the page
 * and appends. Only the page and totalPages fields are shared between these paths, and every
 * successful response overwrites totalPages with the server's pages value. initRecyclerView must
 * run before the other steps, because they dereference recyclerView, adapter and wrapperAdapter
 * with !!.
 */
package com.alrevo.run.team

import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.github.jdsjlzx.interfaces.OnLoadMoreListener
import com.github.jdsjlzx.interfaces.OnRefreshListener
import com.github.jdsjlzx.recyclerview.LRecyclerView
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter
import com.alrevo.run.R
import com.alrevo.run.adapter.TeamMemberClothAdapter
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.MemberClothDetails
import com.alrevo.run.model.Resp
import com.alrevo.run.util.LogUtil
import com.alrevo.run.util.ToolbarHelper
import kotlinx.android.synthetic.main.activity_layout_team_member_cloth.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeamMemberClothActivity : BaseActivity() {

    private var recyclerView: LRecyclerView? = null
    private var adapter: TeamMemberClothAdapter? = null
    private var wrapperAdapter: LRecyclerViewAdapter? = null


    private val tag = "TeamMemberClothActivity"
    /**
     * One-based number of the last page requested; each load-more failure path moves it back by
     * one.
     */
    private var page = 1
    private val pageSize = 10
    /**
     * Starts at 1 so a load-more before any response sees page == totalPages and stops instead of
     * requesting.
     */
    private var totalPages = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_layout_team_member_cloth)
        initToolbar()
        initRecyclerView()
        // Requests are asynchronous, so listeners are attached before the first response can
        // arrive.
        loadFirstPage()
        setListeners()
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayShowTitleEnabled(false)

        toolbar.setNavigationIcon(ResourcesCompat.getDrawable(resources, R.drawable.navbar_return, theme))
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        toolbar.setBackgroundColor(resources.getColor(R.color.bg_main_v2))

        // A null first argument is passed as it stands.
        ToolbarHelper.setNFCForSimpleToolBar(null, this, toolbar)

        ToolbarHelper.statucColorOther(this)
        txt_title.setTextColor(Color.parseColor("#3a3a3a"))
        txt_title.setValue("申请队服人员列表")
    }


    private fun loadFirstPage() {

        // Uses the initial page value of 1, since nothing has changed page yet.
        api().clothService().getTeamMemberClothInfo(page, pageSize).enqueue(object : Callback<Resp<MemberClothDetails>> {

            override fun onResponse(call: Call<Resp<MemberClothDetails>>, response: Response<Resp<MemberClothDetails>>) {

                if (response.isSuccessful) {
                    // A response counts as data only when the body's data is non-null and its code
                    // equals 1; any other body goes to handleRespError.
                    if (response.body()!!.data != null && response.body()!!.code == 1) {

                        val data = response.body()!!.data!!
                        totalPages = data.pages
                        // setData replaces the list contents, unlike the addData call used when
                        // appending.
                        adapter!!.setData(data.list)
                        recyclerView!!.k(pageSize)
                    } else {
                        recyclerView!!.k(pageSize)
                        handleRespError(response.body())
                    }


                } else {
                    recyclerView!!.k(pageSize)
                    showMessage(getString(R.string.txt_api_error))
                }
            }

            override fun onFailure(call: Call<Resp<MemberClothDetails>>, t: Throwable) {

                recyclerView!!.k(pageSize)
                showMessage(getString(R.string.txt_api_error))
            }
        })
    }


    private fun setListeners() {
        recyclerView!!.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh() {
                // Resetting to 1 means the next load-more counts upward from the first page again.
                page = 1
                requestPage()
            }
        })

        recyclerView!!.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                // With totalPages = 3, load-more at page 2 fetches page 3; at page 3 it marks the
                // list as having no more.
                if (page < totalPages) {
                    loadNextPage()
                } else {
                    recyclerView!!.setNoMore(true)
                    recyclerView!!.k(pageSize)
                    wrapperAdapter!!.c()
                }
            }
        })
    }

    private fun initRecyclerView() {
        // The list view is looked up by id here, while toolbar and txt_title come from synthetic
        // layout properties.
        recyclerView = findViewById(R.id.mall_rv_data)
        recyclerView!!.layoutManager = LinearLayoutManager(this)
        adapter = TeamMemberClothAdapter(this)
        // Later changes go through the wrapper, so the list is notified through it rather than
        // through the inner adapter.
        wrapperAdapter = LRecyclerViewAdapter(adapter!!)


        recyclerView!!.adapter = wrapperAdapter
        recyclerView!!.setRefreshProgressStyle(22)

        recyclerView!!.setArrowImageView(R.drawable.down_arrow)

        recyclerView!!.b(R.color.bright_orange, R.color.color_nine_gray, R.color.color_backgroud)
        recyclerView!!.a(R.color.bright_orange, R.color.color_nine_gray, R.color.color_backgroud)

        // Three footer hint texts are set for the list's footer view.
        recyclerView!!.setFooterViewHint("正在加载更多", "没有更多了", "网络不给力啊，点击再试一次吧")
    }

    private fun loadNextPage() {
        // The page is advanced before the request, so the call asks for the next page.
        page++
        api().clothService().getTeamMemberClothInfo(page, pageSize).enqueue(object : Callback<Resp<MemberClothDetails>> {

            override fun onResponse(call: Call<Resp<MemberClothDetails>>, response: Response<Resp<MemberClothDetails>>) {
                if (response.isSuccessful) {
                    if (response.body()!!.data != null && response.body()!!.code == 1) {

                        val data = response.body()!!.data!!
                        totalPages = data.pages
                        adapter!!.addData(data.list)
                        recyclerView!!.k(pageSize)
                        wrapperAdapter!!.c()
                    } else {
                        // Rolls page back so a later load-more requests the same page number again
                        // instead of skipping it.
                        page--
                        recyclerView!!.k(pageSize)
                        handleRespError(response.body())
                    }


                } else {
                    // The same rollback applies when the HTTP call itself was not successful.
                    page--
                    recyclerView!!.k(pageSize)
                    wrapperAdapter!!.c()
                    showMessage(getString(R.string.txt_api_error))
                }
            }

            override fun onFailure(call: Call<Resp<MemberClothDetails>>, t: Throwable) {
                // On a network failure, the page is rolled back and the error is logged under this
                // activity's tag before the list is updated.
                page--
                showMessage(getString(R.string.txt_api_error))
                LogUtil.logError(t, tag)
                recyclerView!!.k(pageSize)
                wrapperAdapter!!.c()
            }
        })
    }

    private fun requestPage() {
        api().clothService().getTeamMemberClothInfo(page, pageSize).enqueue(object : Callback<Resp<MemberClothDetails>> {

            override fun onResponse(call: Call<Resp<MemberClothDetails>>, response: Response<Resp<MemberClothDetails>>) {
                if (response.isSuccessful) {
                    if (response.body()!!.data != null && response.body()!!.code == 1) {

                        val data = response.body()!!.data!!
                        totalPages = data.pages
                        adapter!!.setData(data.list)
                        // If the refreshed first page is also the last one, for example pages = 1,
                        // the list is marked as having no more.
                        if (page == totalPages) {
                            recyclerView!!.setNoMore(true)
                        }
                        recyclerView!!.k(pageSize)
                        wrapperAdapter!!.c()
                    } else {
                        recyclerView!!.k(pageSize)
                        wrapperAdapter!!.c()
                        handleRespError(response.body())
                    }


                } else {
                    recyclerView!!.k(pageSize)
                    wrapperAdapter!!.c()
                    showMessage(getString(R.string.txt_api_error))
                }
            }

            // Refresh failures leave page at 1, so no rollback is needed here.
            override fun onFailure(call: Call<Resp<MemberClothDetails>>, t: Throwable) {
                showMessage(getString(R.string.txt_api_error))
                LogUtil.logError(t, tag)
                recyclerView!!.k(pageSize)
                wrapperAdapter!!.c()
            }
        })
    }
}
