/*
 * Sends sign-in and registration requests through Retrofit and hands each outcome to the view this
 * presenter was built with. The constructor registers the presenter with that view, so the view
 * can then call signIn and the load methods. Each method enqueues one request, and its callback
 * takes one of three paths: a transport or HTTP failure goes to an API-error method, code 1 with
 * non-null data goes to a display method, and any other body goes to an error method that receives
 * the whole Resp. No state is kept between calls, so repeated calls run independently and their
 * callbacks may arrive in any order.
 */
package com.alrevo.run.find.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.find.contract.RegistrationContract
import com.alrevo.run.find.model.bean.RegistrationHistory
import com.alrevo.run.find.model.bean.RegistrationHome
import com.alrevo.run.find.model.bean.RegistrationShare
import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegistrationPresenter constructor(view: RegistrationContract.RegistrationView) : RegistrationContract.RegistrationPresenter {
    /**
     * Nullable, so every callback calls the view through view?.…, and that call is skipped
     * whenever view is null.
     */
    private var view: RegistrationContract.RegistrationView? = view
    private val api = ServiceGenerator

    init {
        // Runs during construction, so the view holds this presenter before any request can be
        // made.
        view.setPresenter(this)
    }

    /**
     * A transport failure, a non-2xx status and an empty body all end in showSignApiError. Only
     * code 1 with non-null data reaches showSignResult.
     */
    override fun signIn() {
        // addRegistration takes no arguments, so what is sent depends only on how
        // registrationService builds the request.
        api.registrationService.addRegistration().enqueue(object : Callback<Resp<Resp.SignResult>> {
            override fun onFailure(call: Call<Resp<Resp.SignResult>>, t: Throwable) {
                view?.showSignApiError()
            }

            override fun onResponse(call: Call<Resp<Resp.SignResult>>, response: Response<Resp<Resp.SignResult>>) {
                if (response == null || !response.isSuccessful || response.body() == null) {
                    view?.showSignApiError()
                } else {
                    // Code and data are both checked. A body with code 1 but null data goes to
                    // showErrorDialog, not showSignResult.
                    if (response.body()?.code == 1 && response.body()?.data != null) {
                        // The !! cannot throw here because the condition above has already checked
                        // data for null.
                        view?.showSignResult(response.body()?.data!!)
                    } else
                        view?.showErrorDialog(response.body() as Resp<*>)
                }
            }

        })
    }

    override fun loadRegistrationHistory() {
        // Both arguments are passed as null. Any failure or empty response goes to
        // showApiError, and any other non-success body goes to showLoadError.
        api.registrationService.registrationHistory(null, null).enqueue(object : Callback<Resp<ArrayList<RegistrationHistory>>> {
            override fun onFailure(call: Call<Resp<ArrayList<RegistrationHistory>>>, t: Throwable) {
                view?.showApiError()
            }

            override fun onResponse(call: Call<Resp<ArrayList<RegistrationHistory>>>, response: Response<Resp<ArrayList<RegistrationHistory>>>) {
                if (response == null || !response.isSuccessful || response.body() == null) {
                    view?.showApiError()
                } else {
                    if (response.body()?.code == 1 && response.body()?.data != null) {
                        view?.showHistory(response.body()!!.data!!)
                    } else
                        view?.showLoadError(response.body() as Resp<*>)
                }
            }

        })
    }

    /**
     * Only page and pageSize are sent to the server. isFirst, state and getIntegral are passed
     * unchanged to showRegistrationHome, so the view gets back the values it asked with along with
     * the data.
     */
    override fun loadRegistrationHome(isFirst: Boolean?, state: Int, getIntegral: String, page: Int, pageSize: Int) {
        api.registrationService.registrationHome(page, pageSize).enqueue(object : Callback<Resp<RegistrationHome>> {
            override fun onFailure(call: Call<Resp<RegistrationHome>>, t: Throwable) {
                view?.showApiError()
            }

            override fun onResponse(call: Call<Resp<RegistrationHome>>, response: Response<Resp<RegistrationHome>>) {
                if (response == null || !response.isSuccessful || response.body() == null) {
                    view?.showApiError()
                } else
                    if (response.body()?.code == 1 && response.body()?.data != null) {
                        // The extra arguments keep the order in which they were received. For
                        // example, loadRegistrationHome(true, 2, "x", 1, 20) ends in
                        // showRegistrationHome(data, true, 2, "x").
                        view?.showRegistrationHome(response.body()!!.data!!, isFirst, state, getIntegral)
                    } else {
                        // A code other than 1, or code 1 with null data, ends here. Failures and
                        // empty bodies ended in showApiError above.
                        view?.showLoadError(response.body() as Resp<*>)
                    }
            }

        })
    }

    /**
     * Same routing as the history load: showApiError on failure or an empty body,
     * showLoadError on any other code.
     */
    override fun loadRegistrationShare() {
        // registrationShare takes no arguments, and the result is handled the same way as in the
        // other load methods.
        api.registrationService.registrationShare().enqueue(object : Callback<Resp<RegistrationShare>> {
            override fun onFailure(call: Call<Resp<RegistrationShare>>, t: Throwable) {
                view?.showApiError()
            }

            override fun onResponse(call: Call<Resp<RegistrationShare>>, response: Response<Resp<RegistrationShare>>) {
                if (response == null || !response.isSuccessful || response.body() == null) {
                    view?.showApiError()
                } else
                    if (response.body()?.code == 1 && response.body()?.data != null) {
                        view?.showShare(response.body()!!.data!!)
                    } else {
                        view?.showLoadError(response.body() as Resp<*>)
                    }
            }

        })
    }

}
