/*
 * Lists messages of one type, taken from the "first_value" intent extra, in a pull-to-refresh list
 * loaded ten items at a time. A refresh clears the adapter and resets to page 1, while load-more
 * asks for the current page number. Both go through requestMessages, whose callback closes the
 * header or footer, marks whether more data exists, advances the page counter and appends the
 * items. Tapping an item branches on its h_type: some values broadcast "index_action" with a tab
 * position and finish with RESULT_OK, one opens MainIndexActivity with the item's param, and the
 * others open WebViewActivity with the item's URL and share details. The autoRefresh call at the
 * end of initRefresh triggers the first load.
 */
package com.alrevo.run.message

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.alrevo.run.MainIndexActivity
import com.alrevo.run.R
import com.alrevo.run.WebViewActivity
import com.alrevo.run.adapter.SystemMessageAdapter as MessageAdapter2
import com.alrevo.run.adapter.OnItemClickListener
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.MessageBodyBean
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_system_message.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SystemMessageActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_system_message)
        setupWindow()
        initRecyclerView()
        initRefresh()
    }

    private fun setupWindow() {
        setupToolbar()
        StatusBarUtil.setLightStatusBarMode(this)
    }

    private val pageSize = 10
    /**
     * The next page to request, counting from 1. It advances only after a page arrives with code
     * 1, so a failed request retries the same page.
     */
    private var pageNumber = 1
    private lateinit var messageType: String


    private fun initRecyclerView() {
        // requestMessages reads messageType, so this must run before the first load that
        // initRefresh starts.
        messageType=intent.getStringExtra("first_value")
        // The adapter is created here, so initRecyclerView must run before initRefresh, which
        // registers the click listener on it.
        mAdapter = MessageAdapter2()

        data_recyclerview?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        data_recyclerview?.adapter = mAdapter
    }

    private lateinit var mAdapter: MessageAdapter2

    private fun initRefresh() {
        // load the next page
        pull_to_refresh?.setOnLoadMoreListener(OnLoadMoreListener {
            requestMessages()
        })

        // reload from the first page
        pull_to_refresh?.setOnRefreshListener(OnRefreshListener {
            // The list stays empty until the first page of the new request arrives.
            mAdapter.clear()
            pageNumber=1
            requestMessages()
        })

        // h_type selects the action, and values outside 1 to 7 do nothing. item!! requires the
        // adapter to pass a non-null item.
        mAdapter.setOnItemClickListener {_, item, _ ->
            when(item!!.h_type){
                1 ->{
                    // Asks receivers of "index_action" to switch to position 3, then closes this
                    // screen with RESULT_OK.
                    val intent = Intent()
                    intent.action = "index_action"
                    intent.putExtra("index_postion", 3)
                    sendBroadcast(intent)
                    setResult(Activity.RESULT_OK)
                    finish()

                }
                2 ->{

                    val intent = Intent(this, MainIndexActivity::class.java)
                    intent.putExtra("web_extra", item.param)
                    startActivity(intent)
                }
                3 ->{

                    // For the "token" jump type, the user token is appended as a query parameter.
                    // A URL without '?' gets "?token=", so "/page" becomes "/page?token=T".
                    // Otherwise it gets "&token=", so "/page?x=1" becomes "/page?x=1&token=T".
                    if(item.jump_type=="token"){
                        var url=item.url + (if (item.url.indexOf("?")==-1)"?token=" else "&token=") + PreferenceManager.getUserToken()
                        startActivity(Intent(this, WebViewActivity::class.java)
                                .putExtra("url_data", url)
                                .putExtra("web_title", item.title)
                                .putExtra("abstract_content", item.content)
                                .putExtra("cover_item", item.image)
                                .putExtra("is_share", item.is_share)
                                .putExtra("official_event_id", item.param_int.toString())
                        )

                    }else{
                        startActivity(Intent(this, WebViewActivity::class.java)
                                .putExtra("url_data", item.url)
                                .putExtra("web_title", item.title)
                                .putExtra("abstract_content", item.content)
                                .putExtra("cover_item", item.image)
                                .putExtra("is_share", item.is_share)
                                .putExtra("official_event_id", item.param_int.toString())
                        )
                    }
                }
                4 ->{
                    // Same as type 3, except that no official_event_id extra is passed.
                    if(item.jump_type=="token"){
                        var url=item.url + (if (item.url.indexOf("?")==-1)"?token=" else "&token=") + PreferenceManager.getUserToken()
                        startActivity(Intent(this, WebViewActivity::class.java)
                                .putExtra("url_data", url)
                                .putExtra("web_title", item.title)
                                .putExtra("abstract_content", item.content)
                                .putExtra("cover_item", item.image)
                                .putExtra("is_share", item.is_share))

                    }else{
                        startActivity(Intent(this, WebViewActivity::class.java)
                                .putExtra("url_data", item.url)
                                .putExtra("web_title", item.title)
                                .putExtra("abstract_content", item.content)
                                .putExtra("cover_item", item.image)
                                .putExtra("is_share", item.is_share))
                    }


                }
                5 ->{
                    // Passes the same extras as type 3, including official_event_id.
                    if(item.jump_type=="token"){
                        var url=item.url + (if (item.url.indexOf("?")==-1)"?token=" else "&token=") + PreferenceManager.getUserToken()
                        startActivity(Intent(this, WebViewActivity::class.java)
                                .putExtra("url_data", url)
                                .putExtra("web_title", item.title)
                                .putExtra("abstract_content", item.content)
                                .putExtra("cover_item", item.image)
                                .putExtra("is_share", item.is_share)
                                .putExtra("official_event_id", item.param_int.toString()))

                    }else{
                        startActivity(Intent(this, WebViewActivity::class.java)
                                .putExtra("url_data", item.url)
                                .putExtra("web_title", item.title)
                                .putExtra("abstract_content", item.content)
                                .putExtra("cover_item", item.image)
                                .putExtra("is_share", item.is_share)
                                .putExtra("official_event_id", item.param_int.toString())
                        )
                    }

                }
                6 ->{
                    // Like type 1, but with position 0 and an extra "index_discovery_position" of
                    // 0.
                    val intent = Intent()
                    intent.action = "index_action"
                    intent.putExtra("index_postion", 0)
                    intent.putExtra("index_discovery_position",0)
                    sendBroadcast(intent)
                    setResult(Activity.RESULT_OK)
                    finish()

                }

                7 ->{

                    // Like type 1, but with position 2.
                    val intent = Intent()
                    intent.action = "index_action"
                    intent.putExtra("index_postion", 2)
                    sendBroadcast(intent)
                    setResult(Activity.RESULT_OK)
                    finish()

                }

            }
        }

        // start the first load
        pull_to_refresh?.autoRefresh()
    }

    /**
     * Sends the current pageNumber, the fixed page size of 10 and messageType. It is shared by
     * refresh and load-more, which differ only in whether the adapter and counter were reset
     * first.
     */
    private fun requestMessages() {

        getApi().authorizedService().getMessageByType(pageNumber, pageSize, this.messageType)
                .enqueue(object :Callback<Resp<OfficialEventList<MessageBodyBean>>>{
                    override fun onFailure(call: Call<Resp<OfficialEventList<MessageBodyBean>>>?, t: Throwable?) {
                        pull_to_refresh?.closeHeaderOrFooter()
                        // Passes an empty Resp, so the base error handling runs without any server
                        // data.
                        handleApiError(Resp<Any>())
                    }

                    override fun onResponse(call: Call<Resp<OfficialEventList<MessageBodyBean>>>?, response: Response<Resp<OfficialEventList<MessageBodyBean>>>?) {
                        // response!! requires a non-null response. An unsuccessful or empty reply
                        // only closes the header or footer and leaves pageNumber unchanged.
                        if (!response!!.isSuccessful || response.body() == null) {
                            pull_to_refresh?.closeHeaderOrFooter()
                            return
                        }
                        if (response.body()!!.code == 1) {
                            val page = response.body()?.data
                            if(page == null){
                                pull_to_refresh?.closeHeaderOrFooter()
                                return
                            }
                            // finish the refresh or load-more, depending on whether more pages follow
                            if(pageNumber==1){
                                if (page.isHasNextPage) {
                                    pull_to_refresh?.finishRefresh()
                                } else {
                                    pull_to_refresh?.finishRefreshWithNoMoreData()
                                }
                            }else{
                                if (page.isHasNextPage) {
                                    pull_to_refresh?.finishLoadMore()
                                } else {
                                    pull_to_refresh?.finishLoadMoreWithNoMoreData()
                                }
                            }

                            // The counter is advanced before the items are added. For example,
                            // after page 1 arrives it becomes 2, so the next load-more asks for
                            // page 2.
                            pageNumber++
                            mAdapter.addMessages(page.list)
                        } else {
                            // Any code other than 1 closes the header or footer, and the page is
                            // not advanced.
                            pull_to_refresh?.closeHeaderOrFooter()
                        }

                    }

                })
    }
}
