/*
 * Fetches the string list returned by getOfficialBg and passes the whole Resp to a
 * StringListContract.View2. It calls showStringList when HTTP succeeds, code is 1 and data is
 * non-null, and showStringListError otherwise.
 */
package com.alrevo.run.mine.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.mine.contract.StringListContract
import com.alrevo.run.model.Resp
import java.util.ArrayList
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OfficialBgPresenter(private var view: StringListContract.View2) : StringListContract.Presenter {

    private val apiProvider: ServiceGenerator = ServiceGenerator

    init {
        this.view.setPresenter(this)
    }

    /**
     * 获取官方背景图列表
     */
    override fun loadStringList() {
        apiProvider.getUserService().getOfficialBg().enqueue(object : Callback<Resp<ArrayList<String>>> {
            override fun onResponse(call: Call<Resp<ArrayList<String>>>?, response: Response<Resp<ArrayList<String>>>?) {
                if (response != null && response.isSuccessful && response.body() != null && response.body()!!.code == 1 && response.body()!!.data != null) {
                    // The whole Resp is passed, so the view reads the list from data itself.
                    view?.showStringList(response.body()!!)
                } else {
                    // For an HTTP error body() is null, so the view gets null just as on a network
                    // failure.
                    view?.showStringListError(response?.body())
                }
            }

            override fun onFailure(call: Call<Resp<ArrayList<String>>>?, t: Throwable?) {
                view?.showStringListError(null)
            }
        })
    }

}
