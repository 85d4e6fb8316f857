/*
 * Loads the user's points list and points summary from the user service and pushes each one to an
 * IntegralContract.View2. Both loads are fire-and-forget. Only a 2xx reply with code 1 and
 * non-null data reaches the view, and every other outcome, transport failures included, leaves the
 * view unchanged.
 */
package com.alrevo.run.mine.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.mine.contract.IntegralContract
import com.alrevo.run.model.IntegralList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.User
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class IntegralPresenter(private var view: IntegralContract.View2): IntegralContract.Presenter {

    private val api = ServiceGenerator

    init {
        view.setPresenter(this)
    }

    /**
     * page, pageSize and direction are forwarded unchanged to getIntegral, so paging position is
     * tracked by the caller, not by this presenter.
     */
    override fun loadIntegral(page: Int, pageSize: Int, direction: Int) {
        api.getUserService().getIntegral(page, pageSize, direction).enqueue(object : Callback<Resp<IntegralList>> {
            override fun onResponse(call: Call<Resp<IntegralList>>, response: Response<Resp<IntegralList>>?) {
                // A 2xx response with no body is dropped. Any code other than 1 is
                // dropped silently.
                if (response == null || !response.isSuccessful || response.body()?.code != 1) {
                    return
                }
                response.body()?.data?.let { view.showIntegralList(it) }
            }

            // Network errors trigger no view callback, so the list keeps whatever it showed
            // before.
            override fun onFailure(call: Call<Resp<IntegralList>>, t: Throwable) {

            }
        })
    }

    override fun loadScore() {
        api.getUserService().score().enqueue(object : Callback<Resp<User.Content>> {
            override fun onResponse(call: Call<Resp<User.Content>>, response: Response<Resp<User.Content>>?) {
                if (response == null || !response.isSuccessful || response.body()?.code != 1) {
                    return
                }
                // let skips the call when data is null, so showIntegralUser never receives null.
                response.body()?.data?.let { view.showIntegralUser(it) }
            }

            override fun onFailure(call: Call<Resp<User.Content>>, t: Throwable) {

            }
        })
    }
}
