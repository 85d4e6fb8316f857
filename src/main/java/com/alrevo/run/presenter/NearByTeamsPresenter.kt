/*
 * Loads nearby teams page by page into a TeamListAdapter around the stored coordinates and the
 * current filter, and opens a team when an item is tapped. The view sets the filter and calls
 * load, with refresh restarting at page 1. Each reply either adds items and reports whether this
 * was the last page through finishLoading, or reports an empty list, a failure or an error code
 * through onResponse2.
 */
package com.alrevo.run.presenter

import android.content.Intent
import android.view.View
import com.alrevo.run.adapter.OnItemClickListener
import com.alrevo.run.adapter.TeamListAdapter
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.callback.FilterContract
import com.alrevo.run.model.NearByTeamBean
import com.alrevo.run.model.Resp
import com.alrevo.run.util.PreferenceManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NearByTeamsPresenter(private val view: FilterContract.Presenter,
                           private val api: ServiceGenerator): FilterContract.View2 {

    /**
     * Advanced only after a reply leaves the adapter non-empty.
     */
    private var pageNo: Int = 1
    private val pageSize: Int = 10
    /**
     * Sent as -1 until setFilter is called.
     */
    private var filter: Int = -1
    private val adapter: TeamListAdapter

    init {
        view.setPresenter(this)
        adapter = TeamListAdapter()
        view.bindAdapter(adapter)
        adapter.setListener(object : OnItemClickListener<NearByTeamBean> {
            override fun onItemClick(position: Int, bean: NearByTeamBean?, view: View?) {
                // Type 1 only when need_team is not TRUE, the user has team info, and its id
                // equals the tapped team_id as text; e.g. id "42" with team_id 42 gives 1, and
                // anything else gives 2.
                val enabled = PreferenceManager.getUser().need_team
                val teamInfo = PreferenceManager.getUser().team_info
                var type = if (java.lang.Boolean.TRUE == enabled || teamInfo == null) 2
                else if (teamInfo.id == bean!!.team_id.toString()) 1 else 2
                this@NearByTeamsPresenter.view.openTeam(type, bean!!.team_id)
            }
        })
    }

    /**
     * When refresh is true, paging restarts at 1 and the list is cleared before the request.
     */
    override fun load(refresh: Boolean) {
        if (refresh) {
            pageNo = 1
            adapter.clear()
        }
        api.nearbyService.getNearByTeams(pageNo,
                pageSize, filter, PreferenceManager.getLon().toString(), PreferenceManager.getLat().toString())
                .enqueue(object : Callback<Resp<List<NearByTeamBean>>> {
                    override fun onFailure(call: Call<Resp<List<NearByTeamBean>>>,
                                           t: Throwable) {
                        // Code 0 with an empty Resp marks a network failure for the view.
                        view.onResponse2(0, Resp<Any>())
                    }

                    override fun onResponse(call: Call<Resp<List<NearByTeamBean>>>,
                                            response: Response<Resp<List<NearByTeamBean>>>) {
                        if (response.isSuccessful && response.code() == 200) {
                            val body: Resp<List<NearByTeamBean>> = response.body()!!
                            // A body code other than 1, or a non-200 reply, falls through to
                            // onResponse2 with the HTTP code and body.
                            if (1 == body.code) {
                                val items: List<NearByTeamBean> = body.data!!
                                adapter.addItems(items)
                                // Code 1 to onResponse2 means no teams at all, since itemCount
                                // covers every loaded page.
                                if (adapter.itemCount <= 0) {
                                    view.onResponse2(1, response.body())
                                }else{
                                    pageNo++
                                    if (items.size < pageSize) {
                                        view.finishLoading(true, refresh)
                                    } else {
                                        view.finishLoading(false,refresh)
                                    }
                                }
                                return
                            }
                        }
                        view.onResponse2(response.code(), response.body())
                    }
                })
    }

    override fun setFilter(filter: Int) {
        this.filter = filter
    }

    /**
     * Reads the "first_value" flag, defaulting to false, and passes it to showOption.
     */
    override fun accept(intent: Intent) {
        view.showOption(intent.getBooleanExtra("first_value", false))
    }

}
