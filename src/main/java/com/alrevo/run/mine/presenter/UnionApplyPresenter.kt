/*
 * Loads a UnionApplayInfo record and passes it to a UnionApplyContract.View2. The view receives
 * the presenter through setPresenter in the constructor and can then call loadApplyInfo. The
 * presenter holds no state between calls.
 */
package com.alrevo.run.mine.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.mine.contract.UnionApplyContract
import com.alrevo.run.model.Resp
import com.alrevo.run.model.UnionApplayInfo

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UnionApplyPresenter(
        private var view: UnionApplyContract.View2) : UnionApplyContract.Presenter {
    private val api = ServiceGenerator

    init {
        view.setPresenter(this)
    }

    /**
     * Both a network failure and an unusable HTTP response call view.showRequestFailed().
     */
    fun loadApplyInfo() {
        api.getClothService().getApplyInfo().enqueue(object : Callback<Resp<UnionApplayInfo>> {
            override fun onFailure(call: Call<Resp<UnionApplayInfo>>?, t: Throwable?) {
                view?.showRequestFailed()

            }
            override fun onResponse(call: Call<Resp<UnionApplayInfo>>?, response: Response<Resp<UnionApplayInfo>>?) {
                if (response == null || !response.isSuccessful || response.body() == null) {
                    view?.showRequestFailed()
                    return
                }
                // A body that arrived but has a code other than 1 or null data is passed whole to
                // showErrorDialog, so the view receives its code.
                if (response.body()?.code != 1 || response.body()?.data == null) {
                    // This !! is covered by the null-body check above.
                    view?.showErrorDialog(response.body()!!)
                    return
                }

                response.body()?.data?.let {
                    // data is non-null at this point, so showUnionApplyInfo runs once for each
                    // accepted reply.
                    view?.showUnionApplyInfo(it)
                }
            }
        })
    }




}
