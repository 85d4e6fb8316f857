/*
 * Shows the user's social score as a monthly chart and a history list loaded from the API.
 * onResume fetches with a loading mask, and pull-to-refresh resets page to 0 and fetches without
 * one. A successful response with code 1 and data is drawn by renderContent, and other responses
 * go to handleApiError. Network failures show the empty status or a retry toast.
 */
package com.alrevo.run.user

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.adapter.ScoreAdapter
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.Resp
import com.alrevo.run.model.User
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_user_social.*
import retrofit2.Call
import retrofit2.Response
import java.util.Calendar

class UserSocialActivity : BaseActivity() {

    private val tag: String = javaClass.simpleName
    /**
     * Read in onFailure, where 0 shows the empty status instead of a retry toast; pull-to-refresh
     * sets it back to 0.
     */
    private var page = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_social)
        btn_back.setOnClickListener { onBackPressed() }
        rv_user_social_score.layoutManager = LinearLayoutManager(this)
        val calendar = Calendar.getInstance()
        val current = calendar.get(Calendar.MONTH)
        // Label the month columns, the current month being the last child
        for (i in 0..layout_month.childCount - 1) {
            // Calendar.MONTH is zero-based, so negative values wrap by adding 12 and the label
            // adds 1; in February (1), i = 3 gives -2, which wraps to 10 and shows 11.
            val month = current - i
            ((layout_month.getChildAt(layout_month.childCount - 1 - i)) as TextView).text = getString(R.string.format_month, ((if (month < 0) 12 + month else month) + 1).toString())
        }
        refresh_layout.setOnRefreshListener {
            page = 0
            fetchSocial(false)
        }
        StatusBarUtil.setTranslucentWithPadding(ll_top, this, null)
    }

    override fun onResume() {
        super.onResume()
        fetchSocial(true)
    }

    fun fetchSocial(showMask: Boolean) {
        if (showMask) {
            showLoading(true)
        }
        api().user().social().enqueue(object : retrofit2.Callback<Resp<User.Content>> {
            override fun onFailure(call: Call<Resp<User.Content>>?, t: Throwable?) {
                CommonUtils.logError(t, tag)
                showLoading(false)
                refresh_layout.isRefreshing = false
                if (page == 0) {
                    layout_status_empty.visibility = View.VISIBLE
                    layout_status.visibility = View.VISIBLE
                    txt_status_message.text = getString(R.string.txt_no_social)
                } else {
                    // The retry callback fetches again with the loading mask shown.
                    showToast(getString(R.string.txt_api_error)) { fetchSocial(true) }
                }
            }

            override fun onResponse(call: Call<Resp<User.Content>>?, response: Response<Resp<User.Content>>?) {
                showLoading(false)
                refresh_layout.isRefreshing = false
                // Requires HTTP success, a body code of 1 and non-null data; anything else,
                // including a null response, goes to handleApiError.
                if (response != null && response.isSuccessful && response.body()!!.code == 1 && response.body()?.data != null) {
                    renderContent(response.body()!!.data!!)
                } else {
                    handleApiError(response?.body())
                }
            }

        })
    }

    private fun renderContent(content: User.Content) {
        // The chart gets its data before the history check, so it is filled even when the empty
        // status is shown.
        excel_social.setData(content.plot_data!! as Array<Int>)
        // Comparing with true treats both a null and an empty history list as no data.
        if (content.history_data?.isNotEmpty() != true) {
            layout_status_empty.visibility = View.VISIBLE
            layout_status.visibility = View.VISIBLE
            txt_status_message.text = getString(R.string.txt_no_social)
            return
        }

        hideStatusLayout()

        excel_social.setData(content.plot_data!! as Array<Int>)
        rv_user_social_score.adapter = ScoreAdapter(content.history_data!!, ScoreAdapter.ScoreType.social)
    }
}
