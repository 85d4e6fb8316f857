/*
 * Shows a paged list of messages of the type given by the launching intent, using a
 * MessageAdapter3 in a pull-to-refresh layout, and runs follow and unfollow requests for the
 * adapter. onCreate sets the layout, builds the adapter and list, then wires the listeners and
 * calls autoRefresh. Its onRefresh clears the adapter, resets page to 1 and calls loadData. Each
 * successful page response moves page forward and appends the items, and load-more uses the same
 * counter. The adapter's follow hook calls followUser or unfollowUser and gets true or false back
 * through the ResultCallback it passed in.
 */
package com.alrevo.run.message

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.google.gson.JsonObject
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.alrevo.run.R
import com.alrevo.run.adapter.MessageAdapter3
import com.alrevo.run.adapter.OnItemClickListener
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.callback.ResultCallback
import com.alrevo.run.callback.ResultDispatcher
import com.alrevo.run.mine.activity.UserInfoActivity
import com.alrevo.run.model.MessageBodyBean
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_follow_message.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FollowMessageActivity : BaseActivity() {

    /**
     * Next page to request. It changes only on a successful response or on a refresh, so a failed
     * load-more asks for the same page again.
     */
    private var page = 1
    private val pageSize = 10
    private lateinit var messageType: String
    private lateinit var adapter: MessageAdapter3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_follow_message)
        initToolbar()
        // Must run after initViews: the listeners below use adapter and messageType, and
        // reading either lateinit before it is set throws.
        initViews()
        initListeners()
    }

    private fun initToolbar() {
        setupToolbar()
        StatusBarUtil.setLightStatusBarMode(this)
    }
    private fun initViews() {
        // The "first_value" extra becomes the type argument of every getMessageByType call.
        messageType = intent.getStringExtra("first_value")
        adapter = MessageAdapter3()
        val layoutManager = LinearLayoutManager(
                this, LinearLayoutManager.VERTICAL, false)
        data_recyclerview?.setLayoutManager(layoutManager)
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
        adapter.setOnFollowListener(object : ResultDispatcher{
            override fun dispatchResult(follow: Boolean, userId: Int, onFollowCallBackListener: ResultCallback) {
                // true sends an add-attention request and false sends a cancel request. In both
                // cases the adapter's callback gets the outcome later, when the request completes.
                if(follow == true){
                    followUser(userId, onFollowCallBackListener)
                }else{
                    unfollowUser(userId,onFollowCallBackListener)
                }
            }
        })

        adapter.setItemClickListener(object : OnItemClickListener<MessageBodyBean> {
            override fun onItemClick(position: Int, data: MessageBodyBean?, holder: View?) {
                // Opens UserInfoActivity for the message's user_id. data is asserted non-null, so
                // a null item throws.
                startActivity(Intent(this@FollowMessageActivity, UserInfoActivity::class.java)
                        .putExtra("user_id", data!!.user_id))
            }
        })
        // Calls onRefresh at once, so the first page loads through the refresh path.
        pull_to_refresh?.autoRefresh()
    }


    private fun loadData() {
        api.authorizedService().getMessageByType(page, pageSize, messageType).enqueue(object : Callback<Resp<OfficialEventList<MessageBodyBean>>> {
            override fun onFailure(call: Call<Resp<OfficialEventList<MessageBodyBean>>>?, t: Throwable?) {
                handleApiError(Resp<OfficialEventList<MessageBodyBean>>())
                pull_to_refresh?.closeHeaderOrFooter()
            }

            override fun onResponse(call: Call<Resp<OfficialEventList<MessageBodyBean>>>?, response: Response<Resp<OfficialEventList<MessageBodyBean>>>?) {
                // A result counts only with HTTP 200 and a body code of 1. The body and its data
                // are dereferenced with !!, so a null body or null data throws here instead of
                // closing the layout.
                if (response!!.isSuccessful && response.code() == 200 && response.body()!!.code == 1) {
                    val listBean = response.body()!!.data!!
                    // Example: on page 1 with isHasNextPage true, finishRefresh runs and page
                    // becomes 2. A load-more on page 2 with isHasNextPage false then calls
                    // finishLoadMoreWithNoMoreData and page becomes 3.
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

    /**
     * Sends an add-attention request for userId. It reports true only for HTTP 200 with body code
     * 1, and false for any other response or a network failure.
     */
    fun followUser(userId: Int, onFollowCallBackListener: ResultCallback) {
        api.attentionService.addAttention(userId).enqueue(object : Callback<Resp<JsonObject>> {
            override fun onFailure(call: Call<Resp<JsonObject>>?, t: Throwable?) {
                onFollowCallBackListener.onResult(false)
            }

            override fun onResponse(call: Call<Resp<JsonObject>>?, response: Response<Resp<JsonObject>>?) {
                if (response!!.isSuccessful && response.code() == 200 && response.body()!!.code == 1) {
                    onFollowCallBackListener.onResult(true)
                    // Runs after the callback has already received true, and is given the
                    // successful body.
                    handleApiError(response.body())
                } else {
                    onFollowCallBackListener.onResult(false)
                }
            }
        })
    }

    /**
     * Sends a cancel-attention request for userId and reports the result the same way as
     * followUser: true only for HTTP 200 with body code 1.
     */
    fun unfollowUser(userId: Int, onFollowCallBackListener: ResultCallback) {
        api.attentionService.cancelAttent(userId).enqueue(object : Callback<Resp<JsonObject>> {
            override fun onFailure(call: Call<Resp<JsonObject>>?, t: Throwable?) {
                // On a network failure, an empty Resp goes to handleApiError before the callback
                // receives false.
                handleApiError(Resp<JsonObject>())
                onFollowCallBackListener.onResult(false)
            }

            override fun onResponse(call: Call<Resp<JsonObject>>?, response: Response<Resp<JsonObject>>?) {
                if (response!!.isSuccessful && response.code() == 200 && response.body()!!.code == 1) {
                    onFollowCallBackListener.onResult(true)
                } else {
                    onFollowCallBackListener.onResult(false)
                }
            }
        })
    }

}
