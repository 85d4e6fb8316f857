package com.alrevo.run.find.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.find.contract.NewsTitleContract
import com.alrevo.run.find.model.bean.NewsBean
import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 *  <b>@description :</b> get news titles from server and show them in UI <br>
 */

class NewsTitlesPresenter : NewsTitleContract.NewsTitlePresenter {

    private var view: NewsTitleContract.NewsTitleView
    private val api = ServiceGenerator

    constructor(view: NewsTitleContract.NewsTitleView) {
        this.view = view
        this.view.setPresenter(this)
    }

    override fun loadNewsTitles() {
        // Both arguments are fixed at 0, so this request never depends on caller input.
        api.getActivitiesService().getNewsList(0, 0).enqueue(object : Callback<Resp<NewsBean>> {
            override fun onFailure(call: Call<Resp<NewsBean>>?, t: Throwable?) {
                // A transport failure and an unsuccessful HTTP response both call
                // showApiError. A body with code other than 1 or missing data goes to
                // showErrorDialog instead.
                this@NewsTitlesPresenter.view?.showApiError()
            }

            override fun onResponse(call: Call<Resp<NewsBean>>?, response: Response<Resp<NewsBean>>?) {
                if (null != response && response.isSuccessful && null != response.body()) {
                    if (response.body()?.code == 1 && null != response.body()?.data) {
                        this@NewsTitlesPresenter.view?.showNewsTitles(response.body()!!.data?.newsTitles)
                    } else {
                        this@NewsTitlesPresenter.view?.showErrorDialog(response.body() as Resp<*>)
                    }
                } else {
                    this@NewsTitlesPresenter.view?.showApiError()
                }
            }

        })
    }

}
