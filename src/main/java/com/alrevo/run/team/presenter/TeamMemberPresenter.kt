/*
 * Connects a TeamApplyContract.View2 to requests for team description and avatar edits, union
 * apply info and leaving the team. Saves are passed to TeamEditModel along with this presenter,
 * and the public show methods below forward results to the view. Apply info and quitting call
 * ServiceGenerator services directly. The constructor registers the presenter with the view.
 */
package com.alrevo.run.team.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.model.UnionApplayInfo
import com.alrevo.run.team.contract.TeamApplyContract
import com.alrevo.run.team.model.remote.TeamEditModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeamMemberPresenter(private val view: TeamApplyContract.View2) :  TeamApplyContract.Presenter {

    /**
     * Refers to the ServiceGenerator object itself instead of an injected instance.
     */
    private val api = ServiceGenerator

    init {
        view.setPresenter(this)
    }
    /**
     * Hands this presenter to TeamEditModel. Any result must come back through the public
     * forwarding methods, because the view is private.
     */
    override fun saveDescription(detail: String, dsc: String) {
        TeamEditModel.updateDescription(this,detail,dsc)
    }

    override fun saveAvatar(id: String, avatar: String) {
        TeamEditModel.updateAvatar(this,id,avatar)
    }

    override fun loadApplyInfo() {

        // Only a successful response with code 1 and non-null data reaches the view. Other
        // responses leave the view unchanged, while a network failure shows the API error.
        api.clothService.getApplyInfo().enqueue(object : Callback<Resp<UnionApplayInfo>>{
            override fun onFailure(call: Call<Resp<UnionApplayInfo>>?, t: Throwable?) {
                view.showApiError()
            }

            override fun onResponse(call: Call<Resp<UnionApplayInfo>>?, response: Response<Resp<UnionApplayInfo>>?) {
                // The body is checked for null here, so the later data!! cannot throw.
                if (response != null && response.isSuccessful && response.body()!= null){
                    val data = response.body()
                    if (data?.code == 1){// 成功
                        val info = data!!.data

                        if (info != null) {
                            view.showApplyInfo(info)
                        }
                    }
                }
            }
        })
    }

    override fun quitTeam() {
        // Calls quitTeam. Code 1 goes to showTeamQuit, any other response passes its possibly
        // null body to showFailure, and a network failure passes null.
        api.teamService.quitTeam().enqueue(object : Callback<Resp<Team.Evict>>{
            override fun onResponse(call: Call<Resp<Team.Evict>>?, response: Response<Resp<Team.Evict>>?) {
                // A null body skips to showFailure with that null body.
                if (response != null && response.isSuccessful && response.body() != null){
                    val data = response.body()
                    if (data!!.code == 1){
                        view.showTeamQuit(data)
                        return
                    }
                }
                view.showFailure(response?.body())
            }
            override fun onFailure(call: Call<Resp<Team.Evict>>?, t: Throwable?) {
                view.showFailure(null)
            }
        })
    }

    /**
     * The forwarding methods keep no state and add no logic, so each one only relays its arguments
     * to the matching view method.
     */
    fun  showDescriptionSaved(body: Resp<Team.Evict>) {

        view.showDescriptionSaved(body)
    }

    fun showAvatarSaved() {
        view.showAvatarSaved()
    }

    fun showApiError() {
        view.showApiError()
    }

    fun showAvatarSaveFailed() {
        view.showAvatarSaveFailed()
    }

    /**
     * Requires a non-null body, while quitTeam passes null straight to the view.
     */
    fun showFailure(body: Resp<*>) {
        view.showFailure(body)
    }


}
