/*
 * Drives team creation with two separate requests: one fetches avatar upload data for a given save
 * key, and the other posts the assembled team form. Each one passes the whole body to its success
 * callback only when the code is 1 and the data is non-null. Every other outcome, including a
 * network failure sent as null, goes to showResponse. Nothing here links the two requests, so the
 * caller decides their order.
 */
package com.alrevo.run.team.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.model.Moment
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.team.contract.TeamCreateContract
import com.alrevo.run.util.CommonUtils
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeamCreatePresenter(view: TeamCreateContract.View2) : TeamCreateContract.Presenter {

    private var view: TeamCreateContract.View2? = null
    private val api = ServiceGenerator

    init {
        this.view = view
        this.view?.setPresenter(this)
    }

    // Requests the upload data for the team avatar image
    override fun requestImageKey(saveKey: String) {
        api.getMomentService().GetImageUpload("avatar", saveKey)!!.enqueue(object : Callback<Resp<Moment.UploadImageResult>> {
            override fun onFailure(call: Call<Resp<Moment.UploadImageResult>>?, t: Throwable?) {
                CommonUtils.logMessage("DataSetPresenter requestImageKey onFailure t = $t")
                // A network failure sends null, so the view cannot tell it apart from an HTTP
                // error, which also has no body.
                view?.showResponse(null)
            }

            override fun onResponse(call: Call<Resp<Moment.UploadImageResult>>?, response: Response<Resp<Moment.UploadImageResult>>?) {
                if (response != null && response.isSuccessful && response.body()!!.code == 1 && response.body()?.data != null) {
                    view?.showUploadResult(response.body()!!)
                } else {
                    view?.showResponse(response?.body())
                }
            }
        })
    }

    // Creates the team from the given request body
    override fun createTeam(body: RequestBody) {
        // The body is sent unchanged. Its fields are built by the caller.
        api.getTeamService().create(body).enqueue(object : Callback<Resp<Team.CreateResult>> {
            override fun onFailure(call: Call<Resp<Team.CreateResult>>?, t: Throwable?) {
                view?.showResponse(null)
            }

            override fun onResponse(call: Call<Resp<Team.CreateResult>>?, response: Response<Resp<Team.CreateResult>>?) {
                if (response != null && response.isSuccessful && response.body() != null && response.body()!!.code == 1 && response.body()!!.data != null) {
                    view?.showCreateResult(response.body()!!)
                } else {
                    // On an HTTP error Retrofit's body() is null, so showResponse gets null. A
                    // code other than 1 passes on the parsed body.
                    view?.showResponse(response?.body())
                }
            }
        })
    }
}
