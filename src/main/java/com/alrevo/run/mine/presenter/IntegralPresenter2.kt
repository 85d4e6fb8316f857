/*
 * Requests a page of integral records from the user service. The result goes to an
 * IntegralListContract.View2, together with the page number the caller supplied.
 */
package com.alrevo.run.mine.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.mine.contract.IntegralListContract
import com.alrevo.run.model.IntegralList
import com.alrevo.run.model.Resp

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class IntegralPresenter2(
        private var view: IntegralListContract.View2) : IntegralListContract.Presenter {
    private val api = ServiceGenerator
    init {
        view.setPresenter(this)
    }


  /**
   * Only integralType, column and expin go into the request. page is never sent and is only handed
   * back to showIntegralPage with the result.
   */
  fun  loadIntegral(integralType: Int,column: Int,expin:Int,page:Int) {
      api.getUserService().getIntegral(integralType,column,expin).enqueue(object : Callback<Resp<IntegralList>> {
            override fun onFailure(call: Call<Resp<IntegralList>>?, t: Throwable?) {
                view.showRequestFailed()
            }

            override fun onResponse(call: Call<Resp<IntegralList>>?, response: Response<Resp<IntegralList>>?) {
                // Unlike the other presenters here, this check does not test the body for null.
                if (response == null || !response.isSuccessful) {
                    view.showRequestFailed()
                    return
                }

                if (response.body()!!.code != 1 || response.body()?.data == null) {
                    // Rejected replies go to showIntegralError rather than showErrorDialog.
                    view.showIntegralError(response.body()!!)
                    return
                }

                response.body()?.data?.let {
                    // The data and page reach the view together, for example the list returned for
                    // a call made with page 2.
                    view.showIntegralPage(it,page)
                }
            }

        })
    }

}
