/*
 * Lists the user's medals in a three-column grid with pull-to-refresh. loadMedals turns the
 * refresh indicator on and calls queryUserMedals asynchronously, and both callbacks turn the
 * indicator and the header progress back off. A response with code 1 and non-null data goes to
 * showAchieves, which sets a new AchieveAdapter whose item taps open AchieveDetailActivity with
 * that medal. loadMedals runs once from onCreate and again on each released pull.
 */
package com.alrevo.run.user

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.alrevo.run.R
import com.alrevo.run.adapter.AchieveAdapter
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.Resp
import com.alrevo.run.model.UserMedals
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.widget.SuperSwipeRefreshLayout
import kotlinx.android.synthetic.main.activity_user_achieve.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserAchieveActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_achieve)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        txt_title.setValue("我的勋章")
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // Three medals per row.
        rv_achieve.layoutManager = GridLayoutManager(this,3)
        StatusBarUtil.setTranslucentWithPadding(null, this, toolbar)
        refresh_layout.setHeaderView(createHeaderView())
        // The listener dereferences pullText, pullArrow and pullProgress with !!, so they must be
        // non-null whenever a pull callback fires.
        refresh_layout.setOnPullRefreshListener(object : SuperSwipeRefreshLayout.OnPullRefreshListener{
            override fun onRefresh() {
                // The request starts first, then the header switches to its loading state: the
                // arrow is hidden and the progress is shown.
                loadMedals()
                pullText!!.text = "正在刷新"
                pullArrow!!.visibility = View.GONE
                pullProgress!!.visibility = View.VISIBLE
            }

            override fun onPullDistance(distance: Int) {

            }

            override fun onPullEnable(enable: Boolean) {
                // The arrow turns 180 degrees while releasing would refresh, and back to 0
                // otherwise.
                pullText!!.text = if (enable) "松开刷新" else "下拉刷新"
                pullArrow!!.visibility = View.VISIBLE
                pullArrow!!.rotation = if (enable) 180f else 0f
            }

        })

        loadMedals()
    }

    fun showAchieves(data: Array<UserMedals>) {
        // The parameter is a non-null array, so this only separates an empty array from a
        // non-empty one. Each call builds a new adapter that replaces the previous list.
        if (!data.isNullOrEmpty()){
            rv_achieve.adapter = AchieveAdapter(data){
                val intent = Intent(this,AchieveDetailActivity::class.java)
                val bundle = Bundle()
                // The tapped medal travels as a Serializable extra under the key achieve_item,
                // which the detail screen must read with the same key.
                bundle.putSerializable("achieve_item",it)
                intent.putExtras(bundle)
                startActivity(intent)
            }
        }else{
            showToast(getString(R.string.txt_no_achieve)){
                loadMedals()
            }
        }
    }

    fun loadMedals() {
        // This is set for the first load too, so the spinner shows before any response.
        refresh_layout.isRefreshing = true
            getApi().runService().queryUserMedals()
                    .enqueue(object : Callback<Resp<Array<UserMedals>>> {

                        override fun onFailure(call: Call<Resp<Array<UserMedals>>>?, t: Throwable?) {
                            refresh_layout.isRefreshing = false
                            // The header progress is hidden even when the load came from onCreate
                            // rather than from a pull.
                            pullProgress!!.visibility = View.GONE
                            showToast(getString(R.string.txt_api_error))
                        }

                        override fun onResponse(call: Call<Resp<Array<UserMedals>>>?, response: Response<Resp<Array<UserMedals>>>?) {
                            refresh_layout.isRefreshing = false
                            pullProgress!!.visibility = View.GONE
                            // There are three outcomes. A null, non-2xx or bodiless response gives
                            // the generic error toast. A body with a code other than 1 or with
                            // null data goes to handleApiError.
                            if (response != null && response.isSuccessful && response.body() != null) {
                                if (response.body()?.code == 1 && response.body()?.data != null) {
                                    // The checks above ensure the body and data are non-null here.
                                    // For example, code 1 with an empty array still reaches
                                    // showAchieves, which then takes its empty branch.
                                    val achieves = response.body()!!.data!!
                                    showAchieves(achieves)
                                } else {
                                    handleApiError(response.body())
                                }
                            } else {
                                showToast(getString(R.string.txt_api_error))
                            }
                        }
                    })
    }

}
