/*
 * Shows a paged list of messages whose type comes from the launching intent, loading them from the
 * authorized API into a CommunityMessageAdapter inside a pull-to-refresh layout. onCreate sets the
 * layout, builds the adapter and list, then wires the listeners and calls autoRefresh, which
 * triggers the first onRefresh. Refresh and load-more both go through loadData and share the page
 * counter with the refresh listener: a refresh clears the adapter and resets page to 1, and each
 * successful response moves page forward by one. Taps on items, avatars and the adapter's follow
 * hook each open another activity.
 */
package com.alrevo.run.message

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.alrevo.run.R
import com.alrevo.run.adapter.CommunityMessageAdapter
import com.alrevo.run.adapter.OnItemClickListener
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.callback.ResultCallback
import com.alrevo.run.callback.ResultDispatcher
import com.alrevo.run.mine.activity.DynamicDetailActivity
import com.alrevo.run.mine.activity.MineDynamicDetailActivity
import com.alrevo.run.mine.activity.UserInfoActivity
import com.alrevo.run.model.MessageBodyBean
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_community_message.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CommunityMessageActivity : BaseActivity() {

    /**
     * Next page to request, starting at 1. Only a successful response moves it forward, so after a
     * failed request the next pull asks for the same page again.
     */
    private var page = 1
    private val pageSize = 10
    private lateinit var messageType: String
    private lateinit var adapter: CommunityMessageAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_community_message)
        initToolbar()
        // Must run before initListeners, which registers listeners on adapter and reaches
        // messageType through loadData; reading either lateinit first throws.
        initViews()
        initListeners()
    }

    private fun initToolbar() {
        setupToolbar()
        StatusBarUtil.setLightStatusBarMode(this)
    }
    private fun initViews() {
        adapter = CommunityMessageAdapter()
        // The "first_value" extra is passed unchanged as the type argument of every
        // getMessageByType call.
        messageType = intent.getStringExtra("first_value")
        val layoutManager = LinearLayoutManager(
                this, LinearLayoutManager.VERTICAL, false)
        data_recyclerview?.let {
            it.setLayoutManager(layoutManager)
        }
        data_recyclerview?.setAdapter(adapter)
    }

    private fun initListeners() {
        // loads the next page
        pull_to_refresh?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadData()
            }
        })
        // reloads from the first page
        pull_to_refresh?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                adapter.clearMessages()
                page = 1
                loadData()
            }
        })
        adapter.setItemClickListener(object : OnItemClickListener<MessageBodyBean> {
            override fun onItemClick(position: Int, data: MessageBodyBean?, holder: View?) {
                val user = PreferenceManager.getUser()
                // A moment owned by the signed-in user opens MineDynamicDetailActivity; any other
                // moment opens DynamicDetailActivity. Both receive the moment id as "dynamic_id".
                // data is asserted non-null, so a null item throws.
                if(user.user_id == data!!.moment_user_id){
                    startActivity(Intent(this@CommunityMessageActivity, MineDynamicDetailActivity::class.java)
                            .putExtra("dynamic_id", data.moment_id))
                }else{
                    startActivity(Intent(this@CommunityMessageActivity, DynamicDetailActivity::class.java)
                            .putExtra("dynamic_id", data.moment_id))
                }
            }
        })

        adapter.setFollowListener(object : ResultDispatcher{
            // Opens DynamicDetailActivity with the userId argument sent as "dynamic_id". The
            // follow flag and onFollowListener are not used here.
            override fun dispatchResult(follow: Boolean, userId: Int, onFollowListener: ResultCallback) {
                startActivity(
                        Intent(this@CommunityMessageActivity, DynamicDetailActivity::class.java)
                                .putExtra("dynamic_id", userId))
            }
        })

        adapter.setAvatarClickListener(object : CommunityMessageAdapter.AvatarClickListener{
            override fun onAvatarClick(data: MessageBodyBean) {
                startActivity(
                        Intent(this@CommunityMessageActivity, UserInfoActivity::class.java)
                                .putExtra("user_id", data.user_id))
            }
        })
        // Starts the refresh animation and calls onRefresh, so the first page loads through the
        // same path as a manual pull.
        pull_to_refresh?.autoRefresh()
    }


    /**
     * Requests the current page of pageSize items. On success it tells the layout whether more
     * data exists and appends the items. On any other outcome it closes the header or footer so
     * the spinner stops.
     */
    private fun loadData() {
        api.authorizedService().getMessageByType(page, pageSize, messageType).enqueue(object : Callback<Resp<OfficialEventList<MessageBodyBean>>> {
            override fun onFailure(call: Call<Resp<OfficialEventList<MessageBodyBean>>>?, t: Throwable?) {
                // The Throwable is not passed on; handleApiError receives a new, empty Resp
                // instead.
                handleApiError(Resp<OfficialEventList<MessageBodyBean>>())
                pull_to_refresh?.closeHeaderOrFooter()
            }

            override fun onResponse(call: Call<Resp<OfficialEventList<MessageBodyBean>>>?, response: Response<Resp<OfficialEventList<MessageBodyBean>>>?) {
                // A result counts only when the HTTP call succeeded, a body exists, its code is 1
                // and data is present.
                if (response!!.isSuccessful && response.body() != null && response.body()!!.code == 1 && response.body()!!.data != null) {
                    val listBean = response.body()!!.data!!
                    // Page 1 comes only from a refresh and later pages from load-more, so this
                    // check ends the matching animation. Example: page 1 with isHasNextPage false
                    // calls finishRefreshWithNoMoreData and page becomes 2. A later page 2 with
                    // isHasNextPage true calls finishLoadMore and page becomes 3.
                    if (page == 1) {
                        if (listBean.isHasNextPage) {
                            pull_to_refresh?.finishRefresh()
                        } else {
                            pull_to_refresh?.finishRefreshWithNoMoreData()
                        }
                    } else {
                        if (listBean.isHasNextPage) {
                            pull_to_refresh?.finishLoadMore()
                        } else {
                            pull_to_refresh?.finishLoadMoreWithNoMoreData()
                        }
                    }
                    page++
                    adapter.addMessages(listBean.list)
                } else {
                    pull_to_refresh?.closeHeaderOrFooter()
                }
            }
        })
    }

}
