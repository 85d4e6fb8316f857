package com.alrevo.run.find.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.find.contract.ActionGambitContract
import com.alrevo.run.find.model.bean.ActionBean
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Loads one page of gambits. A page and an error are both reported only through the view.
 */
class GambitListPresenter(view: ActionGambitContract.ActionGambitView)
    : ActionGambitContract.ActionGambitPresenter {
    private var view: ActionGambitContract.ActionGambitView? = view
    private val api = ServiceGenerator
    init {
        this.view?.setPresenter(this)
    }

    /**
     * total is not sent. Only page and count reach the request, with count passed as size.
     */
    override fun loadGambitList(page: Int, count: Int, total: Int) {
        api.activitiesService.getGambitList(page, count)
                .enqueue(object : Callback<Resp<OfficialEventList<ActionBean.Gambit>>> {
                    override fun onResponse(call: Call<Resp<OfficialEventList<ActionBean.Gambit>>>?,
                                            response: Response<Resp<OfficialEventList<ActionBean.Gambit>>>?) {
                        // Anything short of HTTP success, a body, code 1 and non-null data is
                        // shown as an error with the body, which may be null.
                        if (response != null && response.isSuccessful && response.body() != null
                                && response.body()!!.code == 1 && response.body()!!.data != null) {
                            view?.showGambitList(resp = response.body()!!)
                        } else {
                            view?.showError(error = response?.body())
                        }
                    }

                    override fun onFailure(call: Call<Resp<OfficialEventList<ActionBean.Gambit>>>?,
                                           t: Throwable?) {
                        // A network failure has no body to show, so the view gets null.
                        view?.showError(null)
                    }
                })
    }
}
