/*
 * Loads nearby users page by page into a NearbyFamousAdapter around the stored coordinates and the
 * current filter, and opens a user's page when an item is tapped. The view sets the filter and
 * calls load. Each reply either adds users and reports through finishLoading whether more pages
 * may follow, or reports empty results, network failure or error codes through onResponse2.
 * openSearch hands the view a fixed search condition.
 */
package com.alrevo.run.presenter

import android.content.Intent
import android.view.View
import com.alrevo.run.adapter.NearbyFamousAdapter
import com.alrevo.run.adapter.OnItemClickListener
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.callback.ConditionContract
import com.alrevo.run.model.ConditionBean
import com.alrevo.run.model.NearByUserBean
import com.alrevo.run.model.Resp
import com.alrevo.run.util.PreferenceManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NearByUsersPresenter(private val view: ConditionContract.Presenter,
                           private val api: ServiceGenerator): ConditionContract.View2 {

    private var pageNo: Int = 1
    /**
     * A page holds 18 users, and a shorter page marks the end.
     */
    private val pageSize: Int = 18
    /**
     * -1 is sent until setFilter sets a filter.
     */
    private var filter: Int = -1
    private val adapter: NearbyFamousAdapter
    private val condition: ConditionBean

    init {
        view.setPresenter(this)
        adapter = NearbyFamousAdapter()
        view.bindAdapter(adapter)
        // This is built once, so openSearch always shows this same instance.
        condition = ConditionBean(0,
                ConditionBean.PersonBean(2, 20, 80, 0, 0, 0, 0),
                ConditionBean.TeamBean(0, 0, 0, 0, 0),
                ConditionBean.LocationBean(0, 0, 0, "", "", ""))
        adapter.setOnItemClickListener(object : OnItemClickListener<NearByUserBean> {
            override fun onItemClick(position: Int, bean: NearByUserBean?, view: View?) {
                // Only the tapped user's id goes to the view; a null bean throws.
                this@NearByUsersPresenter.view.openUser(bean!!.user_id)
            }
        })
    }

    /**
     * When refresh is true, paging restarts at 1 and the list is cleared before the request, so the
     * results replace the list rather than append to it.
     */
    override fun load(refresh: Boolean) {
        if (refresh) {
            pageNo = 1
            adapter.clearItems()
        }
        api.nearbyService.getNearByUsers(pageNo,
                pageSize, filter, PreferenceManager.getLon().toString(), PreferenceManager.getLat().toString())
                .enqueue(object : Callback<Resp<List<NearByUserBean>>> {
                    override fun onFailure(call: Call<Resp<List<NearByUserBean>>>,
                                           t: Throwable) {
                        // Code 0 with an empty Resp marks a network failure for the view.
                        view.onResponse2(0, Resp<Any>())
                    }

                    override fun onResponse(call: Call<Resp<List<NearByUserBean>>>,
                                            response: Response<Resp<List<NearByUserBean>>>) {
                        if (response.isSuccessful && response.code() == 200) {
                            val body: Resp<List<NearByUserBean>> = response.body()!!
                            if (1 == body.code) {
                                // Advances on every reply with code 1, even one with no items,
                                // unlike the teams list, which waits for a non-empty adapter.
                                pageNo++
                                val items: List<NearByUserBean> = body.data!!
                                adapter.addItems(items)
                                // itemCount covers every loaded page. So code 1 means "nothing at
                                // all"; an empty later page goes to finishLoading instead.
                                if (adapter.itemCount <= 0) {
                                    view.onResponse2(1, response.body())
                                } else {
                                    // Example: 5 users, fewer than 18, report the last page; 18
                                    // users leave more to load.
                                    if (items.size < pageSize) {
                                        view.finishLoading(0, true, refresh)
                                    } else {
                                        view.finishLoading(0, false, refresh)
                                    }
                                }
                                return
                            }
                        }
                        // Reached for non-200 replies and body codes other than 1, passing the
                        // HTTP code and body to the view.
                        view.onResponse2(response.code(), response.body())
                    }
                })
    }

    override fun setFilter(filter: Int) {
        this.filter = filter
    }

    /**
     * Passes the condition built in init, so edits made by the search screen to that object remain
     * on later opens.
     */
    override fun openSearch() {
        view.openSearch(condition)
    }

    /**
     * Reads the "first_value" flag, defaulting to false, and passes it to showOption.
     */
    override fun accept(intent: Intent) {
        view.showOption(intent.getBooleanExtra("first_value", false))
    }
}
