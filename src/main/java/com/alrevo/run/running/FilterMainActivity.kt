/*
 * Looks up run records by phone number and lists them. Tapping the search button trims the phone
 * field and sends its text to the run service. A successful reply with code 1 replaces the
 * contents of runList and attaches a new FilterResultAdapter, which reads runList by position.
 * Tapping a row opens FilterControlActivity with that row's uuid. Failures and bad replies show
 * toasts.
 */
package com.alrevo.run.running

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.RespRunList
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FilterMainActivity : BaseActivity() {

    /**
     * The adapter reads this list by index at bind time. It is refilled in place by each
     * successful search.
     */
    private val runList = arrayListOf<RespRunList.DataBean.RunListBean>()
    
    companion object {
        fun getRunList(activity: FilterMainActivity): ArrayList<RespRunList.DataBean.RunListBean> {
            return activity.runList
        }

        fun search(activity: FilterMainActivity, phoneNum: String) {
            activity.requestRunData(phoneNum)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter_main)
        setupToolbar()
        findViewById<Button>(R.id.btn2Search).setOnClickListener {
            search(this, findViewById<EditText>(R.id.phone_num).text.toString().trim())
        }
    }

    /**
     * The request runs asynchronously, and its results arrive only in the callback below.
     */
    private fun requestRunData(phoneNum: String) {
        val call = api.runService().getUserRunData(phoneNum)
        call.enqueue(object : Callback<RespRunList> {
            // Network or parse failures show the load-failed toast.
            override fun onFailure(call: Call<RespRunList>?, t: Throwable?) {
                showToast("加载失败")
            }

            override fun onResponse(call: Call<RespRunList>?, response: Response<RespRunList>?) {
                if (response != null) {
                    if (response.isSuccessful && response.body() != null) {
                        val body = response.body()!!
                        // Only code 1 counts as success. A non-successful reply, an empty body or
                        // any other code falls through to the data-error toast. A null response
                        // shows nothing.
                        if (body.code == 1) {
                            // The list is cleared before addAll, so a new search replaces earlier
                            // results rather than appending to them.
                            getRunList(this@FilterMainActivity).clear()
                            getRunList(this@FilterMainActivity)
                                .addAll(response.body()!!.data.runList)
                            // Each successful search sets a new layout manager and adapter, which
                            // redraws the list from runList.
                            findViewById<RecyclerView>(R.id.result_list).apply {
                                this.layoutManager = LinearLayoutManager(this@FilterMainActivity, RecyclerView.VERTICAL, false)
                                adapter = FilterResultAdapter()
                            }
                            return
                        }
                    }
                    showToast("数据加载异常")
                }
            }
        })
    }

    inner class FilterResultAdapter : RecyclerView.Adapter<FilterResultAdapter.FilterResultViewHolder>() {

        override fun onBindViewHolder(holder: FilterResultViewHolder?, position: Int) {
            // The distance value is shown as it is, followed by the kilometre suffix, for example
            // 5.2 becomes "5.2 公里".
            holder?.let { it.distanceView?.text = "${runList[position].distance} 公里" }
            holder?.let { it.uuidView?.text = runList[position].uuid }

            holder?.itemView?.let {
                // The click handler captures the position at bind time and opens the control
                // screen for that row's uuid.
                it.setOnClickListener {
                    val intent = Intent(this@FilterMainActivity, FilterControlActivity::class.java)
                    intent.putExtra("uuid", runList[position].uuid)
                    startActivity(intent)
                }
            }
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup?, viewType: Int): FilterResultViewHolder {
            // The row layout is inflated without a parent view.
            return FilterResultViewHolder(View.inflate(this@FilterMainActivity, R.layout.filter_list_item, null))
        }

        override fun getItemCount(): Int {
            return runList.size
        }

        inner class FilterResultViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val uuidView: TextView? = view.findViewById<View>(R.id.filter_uuid) as TextView
            val distanceView: TextView? = view.findViewById<View>(R.id.filter_distance) as TextView
        }
    }
}
