/*
 * Shows a list of message categories fetched from the server each time the activity resumes, and
 * again when the retry view is tapped. onCreate sets up the layout, toolbar, settings button and
 * LoadFailureUtils, which every response path later updates through setState. setupAdapter creates
 * the adapter that loadMessageTypes fills, so it runs in onCreate before the first onResume.
 * Tapping a category opens the screen for its type, and a successful return from the
 * system-message screen closes this one as well.
 */
package com.alrevo.run.message

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.alrevo.run.R
import com.alrevo.run.adapter.MessageCenterAdapter as MessageAdapter
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.MessageCenterBean
import com.alrevo.run.model.Resp
import com.alrevo.run.util.LoadFailureUtils
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.util.ToolbarHelper
import kotlinx.android.synthetic.main.activity_message_center.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MessageCenterActivity:BaseActivity() {
    private lateinit var  mAdapter : MessageAdapter
    private lateinit var  loadFailureUtils:LoadFailureUtils
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_message_center)
        StatusBarUtil.setLightStatusBarMode(this)

        rv_message.layoutManager = LinearLayoutManager(this)
        ToolbarHelper.ToolbarBinder.bindActivity(this)

        tv_option.setBackgroundResource(R.drawable.navbar_set)
        tv_option.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@MessageCenterActivity, MessageNotifySettingActivity::class.java))
            }
        })

        // Built before the first load, because every branch of the response callbacks calls
        // setState on it.
        loadFailureUtils = LoadFailureUtils(ll_net_error, rv_message)
        setRefreshListener()

        setupAdapter()

    }

    private fun setRefreshListener(){
        // refresh is the retry control; tapping it repeats the same request that onResume makes.
        refresh.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                loadMessageTypes()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume makes the list reflect changes made on a detail or settings
        // screen opened from here.
        loadMessageTypes()
    }

    /**
     * 设置adapter
     */
    private fun setupAdapter() {
        setupToolbar()
        mAdapter = MessageAdapter()
        rv_message.setAdapter(mAdapter)
        mAdapter.setOnItemClickListener(object : MessageAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, item: MessageCenterBean) {
                // Only these three type strings open a screen; any other type is ignored. Each
                // target gets the type as the "first_value" extra, and only the system screen is
                // started for a result.
                when (item.type) {
                    "msg_system" -> startActivityForResult(Intent(this@MessageCenterActivity, SystemMessageActivity::class.java).putExtra("first_value",item.type),4097)
                    "msg_moment" -> startActivity(Intent(this@MessageCenterActivity, CommunityMessageActivity::class.java).putExtra("first_value",item.type))
                    "msg_attent" -> startActivity(Intent(this@MessageCenterActivity, FollowMessageActivity::class.java).putExtra("first_value",item.type))
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The activity finishes only when request 4097, the system-message screen, returns
        // RESULT_OK; a cancel or any other request leaves it open.
        if (requestCode == 4097 && resultCode == RESULT_OK) {
            finish()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    // Load states: -1 data shown, 1 empty list, 0 load failed
    private fun loadMessageTypes() {
        (apiClient().messageService().getMessageType() as Call<Any>).enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
                // HTTP 200 with a body code of 1 fills or empties the list. A body code other than
                // 1, or any unsuccessful HTTP status, sets the failure state and passes the body
                // to showRespError.
                if (response!!.isSuccessful && response!!.code() == 200) {
                    if (((response!!.body()!! as Resp<MutableList<MessageCenterBean>>).code == 1)) {
                        // An empty list counts as state 1, not as a failure. For example, size 0
                        // leads to setState(1), while size 3 clears the adapter, sets the three
                        // items and calls setState(-1).
                        if ((response!!.body()!! as Resp<MutableList<MessageCenterBean>>).data!!.size > 0) {
                            mAdapter.clear()
                            mAdapter.setData((response!!.body()!! as Resp<MutableList<MessageCenterBean>>).data!!)
                            loadFailureUtils.setState(-1)
                        }else{
                            loadFailureUtils.setState(1)
                        }
                    } else {
                        loadFailureUtils.setState(0)
                        showRespError(response!!.body() as Resp<*>?)
                    }
                } else {
                    loadFailureUtils.setState(0)
                    showRespError(response!!.body() as Resp<*>?)
                }

            }

            // Transport failures only set the failure state, because there is no response body to
            // pass to showRespError.
            override fun onFailure(call: Call<Any>?, t: Throwable?) {
                loadFailureUtils.setState(0)
            }
        })
    }

}
