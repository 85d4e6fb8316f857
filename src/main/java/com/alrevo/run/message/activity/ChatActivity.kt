/*
 * Shows a one-to-one chat with the user named in the intent extras, loading messages through the
 * injected presenter, which reports back through the MsgView methods here. An initial load fills
 * the list. Pull-to-refresh fetches messages before firstMsgId, and a Handler-driven PollTask
 * fetches messages after lastMsgId every pollInterval milliseconds while the activity is resumed.
 * Sent messages are added to the adapter at once and keyed by their send-time string, so the
 * success and failure callbacks can find the row later. Scroll callbacks record whether the list
 * is moving, whether it sits exactly at the bottom, and where its top row is; polled messages use
 * that to keep the reader's place.
 */
package com.alrevo.run.message.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.ClipboardManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AbsListView
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.message.activity.component.ChatComponent
import com.alrevo.run.message.activity.providers.MsgModule
import com.alrevo.run.message.contract.MsgContract
import com.alrevo.run.message.factories.MsgPresenterImpl
import com.alrevo.run.message.model.ChatEditEvent
import com.alrevo.run.message.model.ChatFocusEvent
import com.alrevo.run.message.model.MsgBean
import com.alrevo.run.message.model.MsgBean.Msg
import com.alrevo.run.message.model.SendMsgBody
import com.alrevo.run.message.adapter.ChatMsgAdapter
import com.alrevo.run.model.Resp
import com.alrevo.run.util.LogUtil
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.widget.CommonDialog
import com.alrevo.run.widget.DialogBuilder
import com.alrevo.run.widget.ViewAction
import com.alrevo.run.widget.ViewHolder
import kotlinx.android.synthetic.main.activity_chat.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChatActivity : BaseActivity(), MsgContract.MsgView {

    /**
     * Filled by the component injection in onCreate or by setPresenter; it must be set before
     * initAdapter, because that triggers the first load.
     */
    lateinit var mPresenter: MsgPresenterImpl

    private var mAdapter: ChatMsgAdapter? = null

    private var handler: Handler? = null

    private var hasFocus = false

    /**
     * Saved top row and its pixel offset, which setSelectionFromTop restores when polled messages
     * arrive while the reader is away from the bottom.
     */
    private var firstVisiblePosition: Int = 0

    private var firstVisibleOffset: Int = 0

    /**
     * True only when the last visible row's bottom edge equals the list height exactly.
     */
    private var atBottom: Boolean = false

    private var scrolling: Boolean = false

    /**
     * lastMsgId is sent with polls for newer messages and only moves up, while firstMsgId is sent
     * when loading older ones; both stay 0 until a load returns messages.
     */
    private var lastMsgId = 0

    private var firstMsgId = 0

    private val tag = "ChatActivity"
    /**
     * 对方的id
     * */
    private var userId = -1

    /**
     * 对方的名称
     * */
    private var userName = ""

    private val messages = mutableListOf<Msg>()

    /**
     * Delay between polls, replaced by the timer value of every response in showMessages.
     */
    private var pollInterval = 3000L
    private var page = 1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        StatusBarUtil.setLightStatusBarMode(this@ChatActivity)
        // Injection must come before initView and initAdapter, which both use mPresenter.
        ChatComponent.builder().msgModule(MsgModule(this)).build().inject(this)
        // Missing extras keep the defaults: userId -1, an empty name, and not followed.
        if (intent.hasExtra("user_id")) {
            userId = intent.getIntExtra("user_id", -1)
        }
        if (intent.hasExtra("user_name")) {
            userName = intent.getStringExtra("user_name")
        }

        if (intent.hasExtra("has_focus")) {
            hasFocus = intent.getBooleanExtra("has_focus", false)
        }

        initView()
        initAdapter()
        EventBus.getDefault().register(this)
    }

    private fun initView() {
        title_name.text = userName
        // The follow bar shows only while hasFocus is false; tapping it asks the presenter to
        // follow userId, and showAddAttentionSuccess hides it again.
        add_focus_layout.visibility = if (hasFocus) View.GONE else View.VISIBLE
        add_focus_layout.setOnClickListener {
            mPresenter.addAttention(userId)
        }
        pull_to_refresh.setOnRefreshListener(OnRefreshListener { loadOlderMessages() })
        rv.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                LogUtil.log("listView onScroll", tag)

                atBottom = false

                //判断是否滚到最底部
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    LogUtil.log("listView onScroll滑到底部", tag)
                    if (rv.childCount > 1) {
                        val lastVisibleItemView = rv.getChildAt(rv.childCount - 1)
                        LogUtil.log("lastVisibleItemView != null ${lastVisibleItemView != null} , lastVisibleItemView.getBottom()=${lastVisibleItemView.bottom},rv.getHeight()=${rv.height}", tag)

                        if (lastVisibleItemView != null && lastVisibleItemView.bottom == rv.height) {
                            atBottom = true
                        }
                    }
                }

            }

            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {

                LogUtil.log("listView onScrollStateChanged", tag)

                // The position and top offset are saved when scrolling stops and after older
                // messages load. They are used to restore the position after new messages arrive.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    LogUtil.log("listView onScrollStateChanged  SCROLL_STATE_IDLE", tag)

                    scrolling = false
                    //保存部分位置
                    firstVisiblePosition = rv.firstVisiblePosition
                    val firstVisibleView: View? = rv.getChildAt(0)
                    firstVisibleOffset = if (firstVisibleView != null) firstVisibleView.top else 0

                } else {
                    scrolling = true
                }

            }
        })
        back.setOnClickListener { onBackPressed() }
        info.setOnClickListener {
            startActivity(Intent(this, ChatEditActivity::class.java).putExtra("user_id", userId).putExtra("chat_focus", hasFocus))
        }
        send.setOnClickListener { sendMessage() }
        send_edt.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Input is cut to 1500 characters and the cursor moved to the end; setText
                // re-enters this method, but at length 1500 the check fails, so it does not loop.
                if (s != null && s.length > 1500) {
                    showToast("您输入的内容字数已经达到1500字上限~")
                    send_edt?.setText(s.subSequence(0, 1500).toString())
                    send_edt?.setSelection(1500)
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
        })

    }

    private fun initAdapter() {
        mAdapter = ChatMsgAdapter(this@ChatActivity, object : ChatMsgAdapter.OnMessageActionListener {
            override fun onResend(position: Int) {
                LogUtil.log("position=$position,点击了重新发送", "ChatActivity")
                resendMessage(mAdapter!!.messages[position])
            }

            override fun onItemLongClick(position: Int) {
                LogUtil.log("position=$position,条目被长按了", "ChatActivity")
                showItemMenu(position)
            }

        })
        rv.adapter = mAdapter

        //获取最新消息
        loadLatest()
        handler = Handler()
    }

    override fun onResume() {
        super.onResume()
        // Each resume posts one PollTask, which then reposts itself; onPause clears every pending
        // callback, so at most one chain runs.
        handler?.postDelayed(PollTask(), pollInterval)
    }

    override fun onPause() {
        super.onPause()
        handler?.removeCallbacksAndMessages(null)
    }

    //定时拉取新消息
    inner class PollTask : Runnable {
        override fun run() {
            loadNewer()
            // pollInterval is read again on each cycle, so a new server timer takes effect on the
            // next poll.
            handler?.postDelayed(this, pollInterval)
        }
    }

    private fun loadLatest() {
        if (isFinishing) return
        // The type values 1, 2 and 3 used by these loaders match the branches of showMessages.
        mPresenter.loadMessages(userId = userId, type = 1, msgId = 0)

    }

    private fun loadNewer() {
        if (isFinishing) return
        mPresenter.loadMessages(userId = userId, type = 3, msgId = lastMsgId)
    }

    private fun loadOlderMessages() {
        if (isFinishing) return
        mPresenter.loadMessages(userId = userId, type = 2, msgId = firstMsgId)
    }

    private fun sendMessage() {
        if (!isFinishing) {
            val text = send_edt.text.trim()
            if (text.isNotEmpty()) {
                val content = send_edt.text.trim().toString()
                // The send time in milliseconds, as a string, is the key that later ties
                // showSendSuccess, showSendFailed and resend back to this row.
                val msg = Msg(content, PreferenceManager.getUser().avatar, userId, PreferenceManager.getUser().user_id, 0, 0, 0, "", "", System.currentTimeMillis().toString())
                mAdapter?.addNewMessages(arrayListOf(msg))
                // msg.time_stamp travels with the request, and showSendSuccess and showSendFailed
                // receive a time string that the adapter matches against rows.
                mPresenter.sendMsg(SendMsgBody(send_edt.text.trim().toString(), userId, 1), msg.time_stamp)
                send_edt.text.clear()
            }
        }

    }

    private fun resendMessage(msg: Msg) {
        // The row is removed and added again with its flags cleared, so the retried message moves
        // to the end while keeping its original time_stamp as the key.
        mAdapter?.removeMessage(msg)
        msg.send_failed = false
        msg.block_notice = ""
        mAdapter?.addNewMessages(arrayListOf(msg))
        mPresenter.sendMsg(SendMsgBody(msg.content, userId, 1), msg.time_stamp)
    }

    private fun showItemMenu(position: Int) {
        DialogBuilder.newInstance().setLayoutId(R.layout.dialog_chat_item_copy)
                .setViewAction(object : ViewAction() {
                    override fun performAction(holder: ViewHolder?, dialog: CommonDialog?) {
                        val copyView: View? = holder?.findView(R.id.copy)
                        copyView?.setOnClickListener {
                            // The position is read when Copy is tapped, not when the menu opened.
                            copyToClipboard(mAdapter!!.messages[position].content)
                            dialog?.dismiss()
                            dialog?.onDestroy()
                        }
                    }
                }).setOutCancel(true).show(supportFragmentManager)
    }

    private fun copyToClipboard(s: String) {
        val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.text = s
    }

    override fun showMessages(resp: Resp<MsgBean>, loadType: Int) {
        if (isFinishing) return

        // Runs before the branch for every load type, so even an empty page updates the poll
        // interval.
        pollInterval = resp.data!!.timer.toLong()
        when (loadType) {
            1 -> {
                // Type 1 replaces the whole list and both cursors, then jumps to the last row.
                mAdapter?.messages = resp.data!!.content
                if (resp.data!!.content.isNotEmpty()) {
                    lastMsgId = resp.data!!.content.last().id
                    firstMsgId = resp.data!!.content.first().id
                    LogUtil.log("setSelection ${resp.data!!.content.size}", "ChatActivity")
                    rv.adapter = mAdapter
                    rv.setSelection(mAdapter!!.messages.size)

                }
            }
            2 -> {
                pull_to_refresh?.closeHeaderOrFooter()
                val messages = resp.data!!.content
                // The refresh header is already closed, so an empty page stops here without moving
                // firstMsgId.
                if (messages == null || messages.isEmpty()) return
                mAdapter?.prependMessages(resp.data!!.content)
                mAdapter?.notifyDataSetChanged()

                if (resp.data!!.content.isNotEmpty()) {
                    firstMsgId = resp.data!!.content.first().id
                    LogUtil.log("setSelection ${resp.data!!.content.size}", "ChatActivity")
                    rv.adapter = mAdapter
                    // Example: with 20 older messages prepended, setSelection(19) puts the last of
                    // them at the top, with the previous first message just below. Position 19
                    // with offset 0 is saved for later restores.
                    rv.setSelection(resp.data!!.content.size - 1)
                    firstVisiblePosition = resp.data!!.content.size - 1
                    firstVisibleOffset = 0
                }
            }
            3 -> {
                val messages = resp.data!!.content
                if (messages == null || messages.isEmpty()) return
                mAdapter?.addNewMessages(resp.data!!.content)

                //滚动中或不在最底部时，保持当前位置
                if (scrolling) {
                    LogUtil.log("setSelection 新消息进来了,正在滚动状态不需要滚动到最新的", "ChatActivity")
                    mAdapter?.notifyDataSetChanged()
                } else if (!atBottom) {
                    LogUtil.log("setSelection 新消息进来了,不在最底部，不需要滚动到最新的", "ChatActivity")
                    rv.adapter = mAdapter
                    rv.setSelectionFromTop(firstVisiblePosition, firstVisibleOffset)
                }
                // The cursor only moves forward, so a response with lower ids never rewinds it.
                if (lastMsgId < resp.data!!.content.last().id) {
                    lastMsgId = resp.data!!.content.last().id
                }
            }
        }
        messages.clear()
    }


    /**
     * Forwards to the overload that takes a trailing lambda, passing an empty one.
     */
    override fun showToast(message: String) = showToast(message) {}

    override fun showRequestFailed(resp: Resp<*>?) {
        if (isFinishing) return
        // Closes the refresh header so a failed load does not leave it open.
        pull_to_refresh?.closeHeaderOrFooter()
    }

    override fun showAddAttentionSuccess(msg: String) {
        if (isFinishing) return
        hasFocus = true
        add_focus_layout.visibility = if (hasFocus) View.GONE else View.VISIBLE
        EventBus.getDefault().post(ChatFocusEvent(10015))
    }

    override fun showSendSuccess(resp: String, time: String) {
        if (isFinishing) return
        // An empty response string leaves the row as it is.
        if (resp.isNotEmpty()) {
            mAdapter?.updateTimeStr(resp, time)
        }
    }

    override fun showSendFailed(resp: Resp<*>?, time: String) {
        if (isFinishing) return
        // Codes 189972 and 189971 mark the row blocked, using the response message if present or a
        // fixed fallback text. Any other failure, including a null response, marks the row as
        // failed, which the adapter's resend action can retry.
        if (resp != null && resp.code == 189972) {
            if (resp.msg.isNotEmpty()) {
                mAdapter?.markBlocked(time, resp.msg)
            } else {
                mAdapter?.markBlocked(time, "您屏蔽了对方！")
            }
        } else if (resp != null && resp.code == 189971) {
            if (resp.msg.isNotEmpty()) {
                mAdapter?.markBlocked(time, resp.msg)
            } else {
                mAdapter?.markBlocked(time, "对方已屏蔽了您！")
            }
        } else {
            mAdapter?.markSendFailed(time)
        }
    }


    override fun setPresenter(presenter: MsgContract.MsgPresenter) {
        LogUtil.log("setPresenter", tag)
        // The cast throws ClassCastException for any other MsgPresenter implementation.
        this.mPresenter = presenter as MsgPresenterImpl
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onEvent(event: ChatEditEvent) {
        when (event.type) {
            1 -> {
                LogUtil.log("屏蔽", tag)
            }
            10012 -> {
                LogUtil.log("清空聊天记录", tag)
            }
            10011 -> {
                LogUtil.log("举报", tag)
            }
            10014 -> {
                LogUtil.log("取消关注", tag)

                hasFocus = false
                add_focus_layout.visibility = if (!hasFocus) View.VISIBLE else View.GONE
            }
            10015 -> {
                LogUtil.log("关注", tag)
                hasFocus = true
                add_focus_layout.visibility = if (!hasFocus) View.VISIBLE else View.GONE
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending poll and balances the EventBus registration made in onCreate.
        handler?.removeCallbacksAndMessages(null)
        EventBus.getDefault().unregister(this)
    }

}
