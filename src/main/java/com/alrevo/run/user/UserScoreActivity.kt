/*
 * Shows the user's score as a line chart of plot_data and a list of history entries, both taken
 * from the user service's score endpoint. loadScore runs on every onResume with the progress
 * indicator and on pull-to-refresh without it; both share one callback that stops both indicators.
 * itemCount and history remember the last non-empty history, so a later network failure shows a
 * toast instead of the empty layout. The month labels along the chart are filled once in onCreate
 * from the current month.
 */
package com.alrevo.run.user

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.adapter.ScoreAdapter
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.Resp
import com.alrevo.run.model.User
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.util.CommonUtils.logError
import com.alrevo.run.widget.LineExcelView
import com.alrevo.run.widget.ProgressLayout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Calendar
import java.util.Locale

class UserScoreActivity : BaseActivity() {
    private val logTag = this.javaClass.simpleName
    private var scoreAdapter: ScoreAdapter? = null
    /**
     * Size of the last rendered history; stays zero until a non-empty history arrives and is not
     * reset by a later empty reply.
     */
    private var itemCount = 0
    private var history = emptyArray<User.Content.History>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_score)
        findViewById<ImageView>(R.id.btn_back).setOnClickListener { onBackPressed() }
        findViewById<RecyclerView>(R.id.rv_user_run_score).layoutManager = LinearLayoutManager(this)
        // Calendar.MONTH is zero-based, so January gives 0 and the label below adds 1.
        val month = Calendar.getInstance(Locale.CHINA).get(Calendar.MONTH)
        // Fills the month row right to left, newest month in the last child: with month 2 (March)
        // and six children, it = 0 writes 3 into the last child, and it = 3 gives m = -1, wrapped
        // to 11, so the third child shows 12.
        repeat(findViewById<LinearLayout>(R.id.layout_month).childCount) {
            var m = month - it
            if (m < 0) m += 12
            (findViewById<LinearLayout>(R.id.layout_month).getChildAt(
                findViewById<LinearLayout>(R.id.layout_month).childCount - 1 - it
            ) as TextView).text = getString(R.string.format_month, (m + 1).toString())
        }
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            // Passes false so only the swipe spinner shows during a pull-to-refresh.
            loadScore(false)
        }
        StatusBarUtil.setTranslucentWithPadding(
            findViewById<FrameLayout>(R.id.ll_top),
            this, null
        )
    }

    override fun onResume() {
        super.onResume()
        // Reloads each time the screen comes to the foreground, including right after onCreate.
        loadScore(true)
    }

    fun loadScore(loadIndicator: Boolean) {
        if (loadIndicator) showProgress(true)
        api.userService().score().enqueue(object : Callback<Resp<User.Content>> {
            override fun onFailure(call: Call<Resp<User.Content>>, t: Throwable) {
                logError(t, logTag)
                showProgress(false)
                findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
                // With nothing shown yet, a failure shows the empty layout with txt_no_score;
                // otherwise the current list stays and a toast is shown whose callback calls
                // loadScore(true).
                if (itemCount == 0) {
                    findViewById<LinearLayout>(R.id.layout_status_empty).visibility = View.VISIBLE
                    findViewById<ProgressLayout>(R.id.layout_status).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txt_status_message).text =
                        getString(R.string.txt_no_score)
                }
                else showToast(getString(R.string.txt_api_error)) { loadScore(true) }
            }

            override fun onResponse(call: Call<Resp<User.Content>>, response: Response<Resp<User.Content>>) {
                showProgress(false)
                findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
                if (response.isSuccessful) {
                    val requestResp = response.body()!!
                    val getContent = requestResp.data
                    // Content is rendered only when code is 1 and data is present; anything else
                    // goes to handleApiError.
                    if (requestResp.code == 1 && getContent != null) renderContent(getContent)
                    else handleApiError(response.body())
                } else {
                    handleApiError(response.body())
                }
            }
        })
    }

    private fun renderContent(getContent: User.Content) {
        // plot_data is cast to Array<Int> and given to the chart before history is checked, so the
        // chart updates even when the list is empty.
        findViewById<LineExcelView>(R.id.excel_score).setData(getContent.plot_data!! as Array<Int>)
        // Null or empty history shows the empty layout; a non-empty one hides it, stores history
        // and itemCount, and sets a new integral-type ScoreAdapter on each load.
        if (getContent.history_data != null && getContent.history_data!!.isNotEmpty()) {
            hideStatusLayout()
            history = getContent.history_data!!
            itemCount = history.size
            scoreAdapter =
                ScoreAdapter(getContent.history_data!!, ScoreAdapter.ScoreType.integral)
            findViewById<RecyclerView>(R.id.rv_user_run_score).adapter = scoreAdapter
        } else {
            findViewById<LinearLayout>(R.id.layout_status_empty).visibility = View.VISIBLE
            findViewById<ProgressLayout>(R.id.layout_status).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txt_status_message).text =
                getString(R.string.txt_no_score)
        }
    }

}
