/*
 * Loads and saves the tags a user shows, through the user service, each as one asynchronous
 * Retrofit call whose outcome is pushed to the bound view. Both handlers count a reply as good
 * only when the HTTP exchange succeeded, the Resp code is 1 and data is non-null. Otherwise the
 * view's failure method receives the body, which may be null.
 */
package com.alrevo.run.mine.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.mine.contract.UserTagsContract
import com.alrevo.run.mine.model.http.UserTagsEntity
import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * It registers itself with the view during construction, after view and api are initialised.
 */
class TagsPresenter(
    view: UserTagsContract.View2
) : UserTagsContract.Presenter {
    private var view = view
    private val api: ServiceGenerator = ServiceGenerator

    init {
        this.view.setPresenter(this)
    }

    /**
     * The request carries no user id, and a good reply goes whole to showUserTags.
     */
    override fun loadUserTags() {
        api.getUserService()
            .getUserTags()
            .enqueue(object : Callback<Resp<UserTagsEntity>> {
                // A transport failure and a rejected reply both go to showTagsLoadFailed. The only
                // difference is that a failure always passes null.
                override fun onFailure(call: Call<Resp<UserTagsEntity>>, t: Throwable) {
                    view?.showTagsLoadFailed(null)
                }

                override fun onResponse(
                    call: Call<Resp<UserTagsEntity>>,
                    response: Response<Resp<UserTagsEntity>>?
                ) {
                    if (response!=null && response.isSuccessful && response.body()?.code == 1 && response.body()?.data != null) {
                        view?.showUserTags(response.body()!!)
                    } else
                        view?.showTagsLoadFailed(response?.body())
                }

            })

    }

    /**
     * The ids are sent as a single String to setShowTags. The returned list must be non-null for
     * success, yet only msg reaches showTagsSaved.
     */
    override fun saveUserTag(ids: String) {
        api.getUserService()
            .setShowTags(ids)
            .enqueue(object : Callback<Resp<ArrayList<String>>> {
                override fun onFailure(call: Call<Resp<ArrayList<String>>>, t: Throwable) {
                    view?.showTagsSaveFailed(null)
                }

                override fun onResponse(
                    call: Call<Resp<ArrayList<String>>>,
                    response: Response<Resp<ArrayList<String>>>?
                ) {
                    if (response!=null && response.isSuccessful && response.body()?.code == 1
                        && response.body()?.data != null
                    ) {
                        view?.showTagsSaved(response.body()!!.msg)
                    } else
                        view?.showTagsSaveFailed(response?.body())
                }

            })
    }
}
