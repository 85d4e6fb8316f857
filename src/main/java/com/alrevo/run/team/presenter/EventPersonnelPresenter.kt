/*
 * Requests one page of event personnel through teamService.getEventPersonnels and reports the
 * outcome to a TeamRankContract.View2. The constructor registers the presenter with the view
 * through setPresenter. Each loadRanking call enqueues one asynchronous request, and its callback
 * picks showRankings or showRankingLoadFailed. Because the call is typed Call<Any>, the body is
 * cast to Resp at runtime before its code and data are read.
 */
package com.alrevo.run.team.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.model.Resp
import com.alrevo.run.team.contract.TeamRankContract
import com.alrevo.run.team.model.http.Manager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EventPersonnelPresenter(view:TeamRankContract.View2) : TeamRankContract.Presenter {
    private var view = view
    private  val api = ServiceGenerator

    init {
        view.setPresenter(this)
    }

    override fun loadRanking(page: Int, pageSize: Int) {
        val callback = object : Callback<Any> {
            override fun onFailure(call: Call<Any>?, e: Throwable?) {
                if (null != view){
                    view.showRankingLoadFailed(null)
                }

            }

            override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
                // Success needs all four conditions: HTTP 2xx, a body, code 1 and non-null data.
                // For example, a 200 reply carrying code 0 falls to the else branch, and its
                // parsed body is passed on.
                if (null != response && response.isSuccessful && null != response.body()
                        && (response.body() as Resp<*>).code == 1
                        && (response.body() as Resp<*>).data != null){
                    if (null != view){
                        view.showRankings(response.body() as Resp<List<Manager>>)
                    }
                }else{
                    if (null != view){
                        // Retrofit leaves body() null on an HTTP error, so showRankingLoadFailed then
                        // gets null, as it does on a network failure.
                        view.showRankingLoadFailed(if (null != response) response.body() as Resp<List<Manager>>? else null)
                    }
                }
            }


        }
        val call = api.teamService.getEventPersonnels(page, pageSize) as Call<Any>
        call.enqueue(callback)
    }
}
