/*
 * Backs a team action's detail screen. It loads an action's detail, closes an action, registers
 * for it with a position, requests an image upload result and publishes a new action. Each of
 * these is a single enqueued Retrofit call whose outcome returns to the view. The constructor
 * hands the presenter to the view through setPresenter. The methods share no state beyond the view
 * and ServiceGenerator, so they can be called in any order and several may be pending at once,
 * each answering the view on its own. A body with code 1 and non-null data leads to a method
 * specific to that call, any other parsed body leads to showResponse, and everything else leads to
 * showApiError.
 */
package com.alrevo.run.team.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.model.Moment
import com.alrevo.run.model.Resp
import com.alrevo.run.model.TeamActionDetail
import com.alrevo.run.team.contract.TeamActionDetailContract
import com.alrevo.run.team.model.http.TeamActionUpload
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeamActionPresenter4(view: TeamActionDetailContract.View2) : TeamActionDetailContract.Presenter {
    private var view = view

    private val api = ServiceGenerator
    init {
        this.view.setPresenter(this)   }

    override fun loadActionDetail(teamId: Int, actionId: Int) {
        api.getPhotoService().getActionDetail(actionId).enqueue(object : Callback<Resp<TeamActionDetail>> {
            override fun onFailure(call: Call<Resp<TeamActionDetail>>, t: Throwable) {
                view.showApiError()
            }

            override fun onResponse(call: Call<Resp<TeamActionDetail>>, response: Response<Resp<TeamActionDetail>>) {
                // A response counts only if HTTP is 2xx and the body parsed; any other HTTP status
                // and any transport failure both end in showApiError.
                if (response?.isSuccessful == true && response.body() != null) {
                    if (response.body()!!.code == 1 && response.body()!!.data != null) {
                        // The double-bang on data cannot throw here, because the condition above
                        // has just tested data for null.
                        view.showActionDetail(response.body()!!.data!!)
                    } else {
                        view.showResponse(response.body()!!)
                    }
                } else {
                    view.showApiError()
                }
            }
        })
    }

    override fun shutOff(actionId: Int) {
        // A parsed reply without code 1 and data goes whole to showResponse, so the view gets the
        // server's Resp rather than a generic error.
        api.getPhotoService().shutOffAction(actionId).enqueue(object : Callback<Resp<Resp.TeamActionShut>> {
            override fun onFailure(call: Call<Resp<Resp.TeamActionShut>>, t: Throwable) {
                view.showApiError()
            }

            override fun onResponse(call: Call<Resp<Resp.TeamActionShut>>, response: Response<Resp<Resp.TeamActionShut>>) {
                if (response?.isSuccessful == true && response.body() != null) {
                    if (response.body()!!.code == 1 && response.body()!!.data != null) {
                        // A successful shut-off goes to showActionClosed, not showApiError.
                        view.showActionClosed()
                    } else {
                        view.showResponse(response.body()!!)
                    }
                } else {
                    view.showApiError()
                }
            }
        })
    }

    override fun registerAction(actionId: Int, latitude: Double, longitude: Double) {
        // actionId, latitude and longitude are passed to registrationAction in that order. The
        // sign id returned in data is tested only for null and is not handed to the view.
        api.getPhotoService().registrationAction(actionId,latitude,longitude).enqueue(object : Callback<Resp<Resp.TeamActionSignId>> {
            override fun onFailure(call: Call<Resp<Resp.TeamActionSignId>>, t: Throwable) {
                view.showApiError()
            }

            override fun onResponse(call: Call<Resp<Resp.TeamActionSignId>>, response: Response<Resp<Resp.TeamActionSignId>>) {
                if (response?.isSuccessful == true && response.body() != null) {
                    if (response.body()!!.code == 1 && response.body()!!.data != null) {
                        // A successful registration moves the view on to showSignedIn.
                        view.showSignedIn()
                    } else {
                        view.showResponse(response.body()!!)
                    }
                } else {
                    view.showApiError()
                }
            }
        })
    }

    /**
     * Asks the moment service for an upload result, with "team" as the first argument and a
     * generated file name as the second. imageKey is not sent; it is passed back unchanged,
     * together with the result data, to showUploadedImage.
     */
    fun uploadImage(imageKey: String) {
        // The name comes from the current time in milliseconds, so a time of 123456789 gives
        // android-123456789.jpg. Two calls within the same millisecond get the same name.
        val fileName = "android-" + System.currentTimeMillis() + ".jpg"
        api.getMomentService().GetImageUpload("team",fileName)!!.enqueue(object : Callback<Resp<Moment.UploadImageResult>> {
            override fun onFailure(call: Call<Resp<Moment.UploadImageResult>>, t: Throwable) {
                view.showApiError()
            }

            override fun onResponse(call: Call<Resp<Moment.UploadImageResult>>, response: Response<Resp<Moment.UploadImageResult>>) {
                if (response?.isSuccessful == true) {
                    if (response.body()!!.code == 1 && response.body()?.data != null) {
                        view.showUploadedImage(imageKey, response.body()!!.data!!)
                    } else {
                        view.showResponse(response.body()!!)
                    }
                } else {
                    view.showApiError()
                }
            }
        })
    }

    override fun addAction(teamActionUpload: TeamActionUpload) {
        // The whole teamActionUpload object is passed to addTeamAction, and the returned
        // TeamNoticeID is only tested for null.
        api.getPhotoService().addTeamAction(teamActionUpload).enqueue(object : Callback<Resp<Resp.TeamNoticeID>> {
            override fun onFailure(call: Call<Resp<Resp.TeamNoticeID>>, t: Throwable) {
                view.showApiError()
            }

            override fun onResponse(call: Call<Resp<Resp.TeamNoticeID>>, response: Response<Resp<Resp.TeamNoticeID>>) {
                if (response?.isSuccessful == true) {
                    // Same success rule as the other calls. A code of 1 with a non-null id
                    // finishes the flow through showActionPublished.
                    if (response.body()!!.code == 1 && response.body()?.data != null) {
                        view.showActionPublished()
                    } else {
                        view.showResponse(response.body()!!)
                    }
                } else {
                    view.showApiError()
                }
            }


        })
    }

}
