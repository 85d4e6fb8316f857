/*
 * Sends sign-up and sign-up cancellation requests through the photo service of ServiceGenerator
 * and passes each asynchronous result back to the view. The constructor registers the presenter
 * with the view through setPresenter, so the view has it before it can ask for anything. Each
 * method enqueues one Retrofit call and sorts the outcome three ways. A body with code 1 and
 * non-null data goes to a success method, any other parsed body goes to showErrorDialog, and
 * failed or unusable responses go to showApiError.
 */
package com.alrevo.run.team.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.model.Resp
import com.alrevo.run.team.contract.TeamQuitContract
import com.alrevo.run.team.model.http.SignUpBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SignUpPresenter(view: TeamQuitContract.View2) : TeamQuitContract.Presenter {
    private var view = view
    private val api = ServiceGenerator

    init {
        this.view.setPresenter(this)   }

    override fun signUp(sign: SignUpBody) {
        api.getPhotoService().signUpAction(sign).enqueue(object :Callback<Resp<Resp.TeamActionSignId>>{
            override fun onFailure(call: Call<Resp<Resp.TeamActionSignId>>, t: Throwable) {
                // A transport failure and a non-2xx or bodiless response both end in showApiError.
                view.showApiError()
            }

            override fun onResponse(call: Call<Resp<Resp.TeamActionSignId>>, response: Response<Resp<Resp.TeamActionSignId>>) {
                if (response?.isSuccessful ==true && response.body()!=null){
                    // For example, a 2xx reply whose body has code 0, or code 1 with null data,
                    // reaches showErrorDialog with the whole Resp.
                    if (response.body()!!.code==1 && response.body()?.data!=null){
                        view.showSignUpSucceeded()
                    }
                    else{
                        view.showErrorDialog(response.body()!!)
                    }
                }
                else{
                    view.showApiError()
                }
            }

        })
    }


    override fun cancelSignUp(actionId: Int) {
        // actionId is the only value sent, and the returned sign id is checked for presence but
        // never read.
        api.getPhotoService().cancleSignUpAction(actionId).enqueue(object :Callback<Resp<Resp.TeamActionSignId>>{
            override fun onFailure(call: Call<Resp<Resp.TeamActionSignId>>, t: Throwable) {
                view.showApiError()
            }

            override fun onResponse(call: Call<Resp<Resp.TeamActionSignId>>, response: Response<Resp<Resp.TeamActionSignId>>) {
                if (response?.isSuccessful ==true && response.body()!=null){
                    if (response.body()!!.code==1 && response.body()?.data!=null){
                        // A successful cancellation calls showSignUpCancelled.
                        view.showSignUpCancelled()
                    }
                    else{
                        view.showErrorDialog(response.body()!!)
                    }
                }
                else{
                    view.showApiError()
                }
            }

        })
    }
}
