/*
 * Drives a nearby screen with three sections: runners and teams near the stored location, and
 * activities for the stored city. The constructor attaches to the view, binds one adapter for
 * runners and one for teams, and sets taps to open a user or a team. Activities are not kept in an
 * adapter; they go straight to showActions. Each load method reads PreferenceManager when it is
 * called, and on success it replaces its section and calls finishRefresh. The three loads share no
 * state, so they can run in any order.
 */
package com.alrevo.run.presenter

import android.content.Intent
import com.alrevo.run.adapter.DiscoveryTeamAdapter
import com.alrevo.run.adapter.NearbyFriendAdapter
import com.alrevo.run.adapter.OnItemClickListener
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.callback.NearbyActionContract
import com.alrevo.run.find.model.bean.NearbyActionEntity
import com.alrevo.run.model.NearByTeamBean
import com.alrevo.run.model.NearByUserBean
import com.alrevo.run.model.Resp
import com.alrevo.run.util.PreferenceManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NearbyPresenter(mView: NearbyActionContract.Presenter, api: ServiceGenerator) : NearbyActionContract.View2 {
    private val api: ServiceGenerator
    private val view: NearbyActionContract.Presenter
    private val nearbyRunnerAdapter = NearbyFriendAdapter() // 周围跑友列表适配器
    private val nearByTeamAdapter = DiscoveryTeamAdapter() // 周围团队列表适配器

    init {
        this.api = api
        view = mView
        view.attachView(this)

        // 绑定跑友列表到主列表上
        view.setRunnerAdapter(nearbyRunnerAdapter)
        // 绑定团队列表到主列表上
        view.setTeamAdapter(nearByTeamAdapter)


        // 绑定团队点击事件
        nearByTeamAdapter.setListener(OnItemClickListener { _, t, _ ->
            var state = if (PreferenceManager.getUser().need_team || PreferenceManager.getUser().team_info == null) {
                2 // 未加入任何团队
            } else if (PreferenceManager.getUser().team_info.id.equals(t!!.team_id.toString())) { // id == currentTeamId
                1 // 已加入当前团队
            } else {
                2 // 已加入其他团队
            }
            view.openTeam(state, t!!.team_id)
        })

        // 绑定用户点击事件
        nearbyRunnerAdapter.setOnItemClickListener(OnItemClickListener { _, t, _ -> view.openUser(t!!.user_id) })
    }

    override fun accept(intent: Intent) {}

    override fun loadRunners() {

        api.nearbyService
                .getNearByUsers(1,10, -1 ,
                        PreferenceManager.getLon().toString(),
                        PreferenceManager.getLat().toString())
                .enqueue(object : Callback<Resp<List<NearByUserBean>>> {
                    override fun onResponse(call: Call<Resp<List<NearByUserBean>>>?, response: Response<Resp<List<NearByUserBean>>>?) {
                        if (response!!.isSuccessful && response.code() == 200) {
                            val base = response.body()!! as Resp<*>
                            if (base.code == 1) {

                                val bean: List<NearByUserBean> = base.data!! as List<NearByUserBean>

                                nearbyRunnerAdapter.clearItems()
                                nearbyRunnerAdapter.addItems(bean)
                                view.finishRefresh()

                                // Result code -5 is sent after success and after every failure
                                // path, so the view gets it once for each loadRunners attempt.
                                view.showResult(-5,  Resp<Any?>())

                                return
                            }

                        }
                        view.showResult(-5, Resp<Any?>())



                    }

                    override fun onFailure(call: Call<Resp<List<NearByUserBean>>>?, t: Throwable?) {
                        view.showResult(-5,  Resp<Any?>())

                    }
                })

    }

    override fun loadTeams() {
        api.nearbyService
                .getNearByTeams(1, 6, 0,
                        PreferenceManager.getLon().toString(),
                        PreferenceManager.getLat().toString())
                .enqueue(object : Callback<Resp<List<NearByTeamBean>>> {
                    override fun onResponse(call: Call<Resp<List<NearByTeamBean>>>?, response: Response<Resp<List<NearByTeamBean>>>?) {
                        if (response!!.isSuccessful && response.code() == 200) {
                            val base = response.body()!! as Resp<*>
                            if (base.code == 1) {

                                val bean: List<NearByTeamBean> = base.data!! as List<NearByTeamBean>

                                // Old teams are cleared only after a successful reply, so a failed
                                // reload keeps the previous list.
                                nearByTeamAdapter.clear()
                                nearByTeamAdapter.addItems(bean)
                                view.finishRefresh()

                                return
                            }

                        }
                        // Reached when the HTTP call is not successful or the server code is not
                        // 1. The body passed on may be null.
                        view.showResult(0, response.body() as Resp<*>?)
                    }

                    override fun onFailure(call: Call<Resp<List<NearByTeamBean>>>?, t: Throwable?) {
                        view.showResult(0, Resp<Any?>())
                    }
                })

    }

    override fun loadActions() {
        api.activitiesService.getNearAction(PreferenceManager.getCityId().toInt())
                .enqueue(object : Callback<Resp<ArrayList<NearbyActionEntity>>> {

                    override fun onFailure(call: Call<Resp<ArrayList<NearbyActionEntity>>>?, t: Throwable?) {
                        view.showResult(0, Resp<Any?>())
                    }

                    override fun onResponse(call: Call<Resp<ArrayList<NearbyActionEntity>>>?, response: Response<Resp<ArrayList<NearbyActionEntity>>>?) {
                        // Unlike the other two loads, this path checks for a null response or body
                        // instead of forcing them, so showResult may receive null.
                        if (response != null && response.isSuccessful && response.body() != null) {
                            val bean = response.body()
                            if (bean != null && bean.code == 1) {
                                view.finishRefresh()
                                view.showActions(bean.data)
                            } else {
                                view.showResult(0, response.body())
                            }

                        } else {
                            view.showResult(0, response?.body())
                        }
                    }
                })
    }
}
