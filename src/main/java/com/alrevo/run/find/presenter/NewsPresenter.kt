package com.alrevo.run.find.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.find.contract.NewsContract
import com.alrevo.run.find.model.bean.NewsBean
import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 *  <b>@description :</b> pages of news will fetch from server <br>
 */

class NewsPresenter : NewsContract.NewsPresenter {

    private var view:NewsContract.NewsView
    private val api = ServiceGenerator
    constructor(view:NewsContract.NewsView){
        this.view = view
        this.view.setPresenter(this)
    }

    /**
     * page, type and pageSize go to the server as given, and no paging state is kept here. index
     * is not sent; it is only passed back to showNews.
     */
    override fun loadNews(page: Int, type: Int, pageSize: Int, index: Int) {
        api.getActivitiesService().getNewsList(page,type,pageSize).enqueue(object : Callback<Resp<NewsBean>> {
            override fun onFailure(call: Call<Resp<NewsBean>>?, t: Throwable?) {
                view?.showLoadFailure()
            }
            override fun onResponse(call: Call<Resp<NewsBean>>?, response: Response<Resp<NewsBean>>?) {
                // A transport failure or HTTP error calls showLoadFailure. A body with code other
                // than 1 or without data goes to showError instead.
                if (null != response && response.isSuccessful && null != response.body()) {
                    if (response.body()?.code == 1 && null != response.body()?.data) {
                        view?.showNews(response.body()!!.data?.PageInfos,index)
                    } else {
                        view?.showError(response.body() as Resp<*>)
                    }
                } else {
                    view?.showLoadFailure()
                }
            }

        })
    }

}
