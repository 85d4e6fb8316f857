package com.alrevo.run.team.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.team.contract.TeamManagerPageContract
import com.alrevo.run.team.model.http.Manager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeamAdminPresenter(view: TeamManagerPageContract.View2) : TeamManagerPageContract.Presenter {

    private val api = ServiceGenerator
    private var view: TeamManagerPageContract.View2? = null

    init {
        this.view = view
        this.view?.setPresenter(this)
    }

    override fun queryManagerPage(teamId: String, type: Int, key_word: String, page: Int, pageSize: Int) {
        // A non-numeric teamId makes toInt throw. The empty catch means neither showManagers nor
        // showManagersLoadFailed is called.
        try {
            api.getTeamService().getMemberList(teamId.toInt(), type, key_word, page, pageSize).enqueue(object: Callback<Resp<OfficialEventList<Manager>>>{
                override fun onResponse(call: Call<Resp<OfficialEventList<Manager>>>?, response: Response<Resp<OfficialEventList<Manager>>>?) {
                    // The body is forwarded whatever its code. Only a missing body or a failure
                    // sends null to showManagersLoadFailed.
                    if (response != null && response.isSuccessful && response.body() != null) {
                        view?.showManagers(response.body()!!)
                    } else {
                        view?.showManagersLoadFailed(null)
                    }
                }

                override fun onFailure(call: Call<Resp<OfficialEventList<Manager>>>?, t: Throwable?) {
                    view?.showManagersLoadFailed(null)
                }

            })
        } catch (e: Exception) {
        }
    }

    override fun setAdmin(memberId: Int) {
        api.getTeamService().setAdmin(memberId).enqueue(object: Callback<Resp<Team.Evict>> {
            override fun onFailure(call: Call<Resp<Team.Evict>>?, t: Throwable?) {
                view?.showAdminSetFailed(null)
            }

            override fun onResponse(call: Call<Resp<Team.Evict>>?, response: Response<Resp<Team.Evict>>?) {
                // On code 1 only finishWithResult is called and no data is passed on. Other outcomes
                // send the body, or null on network failure, to showAdminSetFailed.
                if (response != null && response.isSuccessful && response.body() != null && response.body()!!.code == 1) {
                    view?.finishWithResult()
                } else {
                    view?.showAdminSetFailed(response?.body())
                }
            }
        })
    }
}
