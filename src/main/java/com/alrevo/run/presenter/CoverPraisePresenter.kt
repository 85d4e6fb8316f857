/*
 * Loads a paged list of users who praised an event into a FollowPersonAdapter that the view shows.
 * The constructor attaches to the view, binds the adapter and makes item taps open the tapped
 * user. accept must store the event id before load runs, because every request sends eventId. Each
 * successful load appends one page and advances page, so refresh resets page and the adapter
 * together.
 */
package com.alrevo.run.presenter

import android.content.Intent
import com.alrevo.run.adapter.FollowPersonAdapter
import com.alrevo.run.adapter.OnItemClickListener
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.callback.ListStatusContract
import com.alrevo.run.model.CoverPraiseBean
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CoverPraisePresenter(mView: ListStatusContract.Presenter,
                           mApi: ServiceGenerator) : ListStatusContract.View2 {
    private var view: ListStatusContract.Presenter = mView
    private var api: ServiceGenerator = mApi
    /**
     * Comes from the intent extra "first_value"; it stays 0 if the extra is absent.
     */
    private var eventId = 0
    private val pageSize = 10
    /**
     * The 1-based page that the next request asks for, such as 1 and then 2 after a first page
     * with rows.
     */
    private var page = 1
    private val adapter = FollowPersonAdapter()

    init {
        view.attachView(this)

        adapter.setListener(OnItemClickListener { _, t, _ ->
            mView.openUser(t!!.user_id)
        })
        view.bindAdapter(adapter)
    }


    override fun loadPraiseUsers(flag: Boolean, code: Int) {

    }

    override fun accept(intent: Intent) {
        eventId = intent.getIntExtra("first_value", 0)
    }

    override fun load(refresh: Boolean) {
        if (refresh) {
            adapter.clear()
            page = 1
        }


        api.getCoverStoryService().getThePraiseList(page, pageSize, eventId)
                .enqueue(object : Callback<Resp<OfficialEventList<CoverPraiseBean>>> {
                    override fun onResponse(call: Call<Resp<OfficialEventList<CoverPraiseBean>>>?, response: Response<Resp<OfficialEventList<CoverPraiseBean>>>?) {

                        if (response!!.isSuccessful && response.code() == 200 && response.body()!!.code == 1) {
                            val bean = response.body()!!.data!!
                            adapter.addItems(bean.list)

                            // itemCount counts every loaded row, so code 1 is shown only when
                            // nothing is loaded; an empty later page still advances page.
                            if (adapter.itemCount <= 0) {
                                view.showResult(1, response.body())
                            } else {
                                ++page
                                // Passes true when the server reports no next page.
                                view.finishLoading(!bean.isHasNextPage, refresh)
                            }
                        } else {
                            view.showResult(response.code(), response.body())
                        }
                    }

                    override fun onFailure(call: Call<Resp<OfficialEventList<CoverPraiseBean>>>?, t: Throwable?) {
                        view.showResult(0, Resp<Any>())
                    }
                })
    }
}
