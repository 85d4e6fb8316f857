/*
 * Shows a list of chat events from the chat service, with pull-to-refresh and a button that opens
 * the event editor. The list loads in onCreate, again in every onResume, and on each pull. Each
 * load turns the refresh spinner on, and both the response and failure callbacks turn it off. A
 * successful, non-empty result replaces the adapter. Any other response shows the empty-status
 * layout, and a network failure shows an error message whose callback runs the load again.
 */
package com.alrevo.run.im

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.alrevo.run.R
import com.alrevo.run.adapter.ChatEventAdapter
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.util.ToolbarHelper
import com.alrevo.run.model.ChatEvent
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.widget.SuperSwipeRefreshLayout
import kotlinx.android.synthetic.main.activity_group_event.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GroupEventsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_event)
        setupToolbar()

        ToolbarHelper.binder.bind(null, this, toolbar)

        rv_chat_event.layoutManager = LinearLayoutManager(this)

        refresh_layout.setHeaderView(createHeaderView())
        refresh_layout.setOnPullRefreshListener(object : SuperSwipeRefreshLayout.OnPullRefreshListener {
            // Starts the reload first, then switches the header into its refreshing state. The
            // spinner shown here is hidden again by either load callback.
            override fun onRefresh() {
                loadChatEvents()
                headerText()!!.text = "正在刷新"
                headerArrow()!!.visibility = View.GONE
                progressBar()!!.visibility = View.VISIBLE
            }

            override fun onPullStateChanged(canRelease: Boolean) {
                // While pulling, the arrow flips 180 degrees and the text changes once releasing
                // would trigger onRefresh.
                headerText()!!.text = if (canRelease) "松开刷新" else "下拉刷新"
                headerArrow()!!.visibility = View.VISIBLE
                headerArrow()!!.rotation = if (canRelease) 180f else 0f
            }

            override fun onPullDistance(distance: Int) {
            }
        })
        btn_create.setOnClickListener {
            startActivity(Intent(this, GroupEventEditActivity::class.java))
        }
        hideStatus()
        loadChatEvents()
    }

    override fun onResume() {
        super.onResume()
        loadChatEvents()
    }
    private fun showEvents(items: List<ChatEvent>?) {
        // Null and empty lists both go to the no-event message, so the later items!! only runs on
        // a non-empty list.
        if (items.isNullOrEmpty()) {
            showMessage(getString(R.string.txt_no_event))
        } else {
            this.rv_chat_event.adapter = ChatEventAdapter(items!!) { event ->
                if (event.status == 1) {
                    val intent = Intent(this, GroupEventEditActivity::class.java)
                    val bundle = Bundle()
                    bundle.putSerializable("event_item", event)
                    intent.putExtras(bundle)
                    startActivity(intent)
                }else {
                    startActivity(Intent(this, GroupEventDetailActivity::class.java).putExtra("id", event.id))
                }
            }
        }
    }

    private fun loadChatEvents() {
        refresh_layout?.isRefreshing = true
        apiClient().chatService().chatEvent(1, 100)
                .enqueue(object : Callback<Resp<OfficialEventList<ChatEvent>>> {
                    override fun onResponse(call: Call<Resp<OfficialEventList<ChatEvent>>>?, response: Response<Resp<OfficialEventList<ChatEvent>>>?) {
                        refresh_layout?.isRefreshing = false
                        progressBar()!!.visibility = View.GONE
                        // Only a successful response whose data list has entries reaches
                        // showEvents. A null response, an unsuccessful one, null data or an empty
                        // list all fall to the empty-status branch.
                        if (response != null && response.isSuccessful
                                && response.body()!!.data != null
                                && response.body()!!.data!!.list.size != 0) {
                            hideStatus()
                            showEvents(response.body()!!.data!!.list)
                        } else {
                            // Both the empty layout and its parent status layout are made visible,
                            // and the no-event text is set directly.
                            layout_status_empty.visibility = View.VISIBLE
                            layout_status.visibility = View.VISIBLE
                            txt_status_message.text = getString(R.string.txt_no_event)
                        }
                    }

                    override fun onFailure(call: Call<Resp<OfficialEventList<ChatEvent>>>?, t: Throwable?) {
                        refresh_layout?.isRefreshing = false
                        progressBar()!!.visibility = View.GONE
                        // The callback given to showMessage calls loadChatEvents again.
                        showMessage(getString(R.string.txt_api_error)) { loadChatEvents() }
                    }
                })
    }
}
