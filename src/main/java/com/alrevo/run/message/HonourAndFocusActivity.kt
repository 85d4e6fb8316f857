/*
 * Shows the message center list from one API call in MessageAdapter4 and routes taps to the
 * matching message screen. The list loads on every onResume and again from the refresh button,
 * pull-to-refresh or load-more. Each successful non-empty response replaces the adapter contents
 * with the returned chat_list. System messages are opened for a result, and an OK result closes
 * this screen too. Each fetch, whatever its outcome, closes the pull_to_refresh header or footer.
 */
package com.alrevo.run.message

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.alrevo.run.R
import com.alrevo.run.adapter.MessageAdapter4
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.message.activity.ChatActivity
import com.alrevo.run.message.model.MessageCenterEntity
import com.alrevo.run.model.Resp
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_honour_focus.*
import retrofit2.Call
import retrofit2.Response

class HonourAndFocusActivity : BaseActivity() {
    /**
     * Threshold only: if a response fills the adapter with fewer than 10 items, load-more is
     * switched off.
     */
    private val pageSize = 10

    private lateinit var mAdapter: MessageAdapter4

    /**
     * Changed by the load-more and refresh listeners; the request built in fetchMessages does not
     * take it.
     */
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_honour_focus)
        // This call builds the views and creates mAdapter. It must run before initListeners and
        // initItemClick, which use the lateinit mAdapter and would otherwise throw.
        initViews()
        initListeners()
        initItemClick()
    }

    private fun initViews() {
        // Light status bar mode, plus padding on header_layout so the header sits below the status
        // bar.
        StatusBarUtil.setLightStatusBarMode(this)
        //设置状态栏高度
        StatusBarUtil.addStatusBarHeight(this, header_layout)
        // The title is bolded through its Paint's fake-bold flag rather than a bold typeface.
        val paint = tv_title.paint
        paint.isFakeBoldText = true
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        data_recyclerview?.layoutManager = layoutManager
        mAdapter = MessageAdapter4()
        data_recyclerview?.adapter = mAdapter
    }

    override fun onResume() {
        super.onResume()
        // Refetches each time the screen becomes visible, so returning from a message screen shows
        // the current list.
        fetchMessages()
    }

    private fun initListeners() {
        refresh.setOnClickListener { fetchMessages() }
        iv_back.setOnClickListener { finish() }
        pull_to_refresh?.setOnLoadMoreListener(OnLoadMoreListener {
            // Clears an earlier setNoMoreData(true) so the footer can load again.
            page++
            pull_to_refresh?.resetNoMoreData()
            fetchMessages()
        })
        pull_to_refresh?.setOnRefreshListener(OnRefreshListener {
            // Empties the list before the request; a non-empty response clears and refills it
            // anyway.
            mAdapter.clearMessages()
            page = 1
            fetchMessages()
        })
    }

    private fun initItemClick() {
        mAdapter.setOnOptionClickListener(object : MessageAdapter4.OnOptionClickListener {
            override fun onClick(position: Int, item: MessageCenterEntity.MessageBean) {
                // Items with any other type are ignored; msg_chat passes chat_user_id, send_name
                // and is_attent on to ChatActivity.
                when (item.type) {
                    "msg_system" -> startActivityForResult(Intent(this@HonourAndFocusActivity, SystemMessageActivity::class.java).putExtra("first_value", item.type), 0x1001)
                    "msg_attent" -> startActivity(Intent(this@HonourAndFocusActivity, FollowMessageActivity::class.java).putExtra("first_value", item.type))
                    "msg_moment" -> startActivity(Intent(this@HonourAndFocusActivity, CommunityMessageActivity::class.java).putExtra("first_value", item.type))
                    "msg_chat" -> startActivity(Intent(this@HonourAndFocusActivity, ChatActivity::class.java)
                            .putExtra("user_id", item.chat_user_id).putExtra("user_name", item.send_name).putExtra("has_focus", item.is_attent))
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 0x1001 is the request code used for SystemMessageActivity; only its RESULT_OK finishes
        // this screen, and every result still reaches super.
        if (requestCode == 0x1001 && resultCode == Activity.RESULT_OK) {
            finish()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun fetchMessages() {
        api.messageService().getMessageList().enqueue(object : retrofit2.Callback<Resp<MessageCenterEntity>> {
            override fun onResponse(call: Call<Resp<MessageCenterEntity>>?, response: Response<Resp<MessageCenterEntity>>?) {
                // Every outcome, including failure and an empty or null list, ends in
                // pull_to_refresh?.closeHeaderOrFooter().
                if (response!!.isSuccessful && response!!.body() != null) {
                    // Code 1 is the server's success marker; any other code only closes the
                    // indicator and leaves the list as it was.
                    if (response!!.body()!!.code == 1) {
                        if (response!!.body()!!.data != null) {
                            if (response!!.body()!!.data!!.chat_list != null) {
                                if (response!!.body()!!.data!!.chat_list!!.size > 0) {
                                    // Clear, then add, so each successful response replaces the
                                    // list rather than appending to it.
                                    mAdapter.clearMessages()
                                    mAdapter.addMessages(response!!.body()!!.data!!.chat_list!!, 1)
                                    pull_to_refresh?.closeHeaderOrFooter()
                                    // E.g. 7 items gives 7 < 10, so no more data; 10 items leaves
                                    // load-more enabled.
                                    if (mAdapter.getItemCount() < pageSize)
                                        pull_to_refresh?.setNoMoreData(true)
                                } else {
                                    pull_to_refresh?.closeHeaderOrFooter()
                                }
                            } else {
                                pull_to_refresh?.closeHeaderOrFooter()
                            }
                        } else {
                            pull_to_refresh?.closeHeaderOrFooter()
                        }
                    } else {
                        pull_to_refresh?.closeHeaderOrFooter()
                    }
                } else {
                    pull_to_refresh?.closeHeaderOrFooter()
                }
            }

            override fun onFailure(call: Call<Resp<MessageCenterEntity>>?, t: Throwable?) {
                // A network failure only stops the indicator; the previous list stays on screen.
                pull_to_refresh?.closeHeaderOrFooter()
            }
        })
    }

}
