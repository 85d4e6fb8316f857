/*
 * Sends a change to team points as a prepared RequestBody and passes the result to the view
 * registered in init. The view is nullable, so every callback goes through a safe call.
 */
package com.alrevo.run.team.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.team.contract.TeamEvictContract
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeamPointPresenter(view: TeamEvictContract.View2) : TeamEvictContract.Presenter {

    private var view: TeamEvictContract.View2? = null
    private val api = ServiceGenerator

    init {
        this.view = view
        this.view?.setPresenter(this)
    }

    override fun modifyTeamPoint(body: RequestBody) {
        // Success needs an HTTP success status, a body, code 1 and non-null data before
        // showPointModified gets the body. Otherwise showResponse gets the body, or null.
        api.getTeamService().modifyTeamPoint(body).enqueue(object : Callback<Resp<Team.Evict>> {
            override fun onFailure(call: Call<Resp<Team.Evict>>?, t: Throwable?) {
                // A network failure sends null, the same value an HTTP error gives, so the view
                // cannot tell the two apart.
                view?.showResponse(null)
            }

            override fun onResponse(call: Call<Resp<Team.Evict>>?, response: Response<Resp<Team.Evict>>?) {
                if (response != null && response.isSuccessful && response.body() != null && response.body()!!.code == 1 && response.body()!!.data != null) {
                    view?.showPointModified(response.body()!!)
                } else {
                    // A reply with a code other than 1, or with null data, passes on the parsed
                    // body.
                    view?.showResponse(response?.body())
                }
            }
        })
    }
}
