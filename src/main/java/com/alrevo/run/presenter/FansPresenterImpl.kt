/*
 * Presenter for a paged list of fans, in which each row can follow or unfollow the user it shows.
 * The constructor registers itself with mView, builds a FansAdapter and routes the adapter's
 * follow toggle to follow or unfollow. It also sends row taps to openUser. load requests pages of
 * 10 rows, starting at 1, and appends each page to the adapter. Passing clean = true clears the
 * adapter and restarts at page 1. Server outcomes reach the view through onResponse2 as a code
 * plus body. Follow results also go back to the adapter's ResultCallback.
 */
package com.alrevo.run.presenter

import android.content.Intent
import android.view.View
import com.google.gson.JsonObject
import com.alrevo.run.adapter.FansAdapter
import com.alrevo.run.adapter.OnItemClickListener
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.callback.ResultCallback
import com.alrevo.run.callback.ResultDispatcher
import com.alrevo.run.callback.SimpleListContract
import com.alrevo.run.model.FansBean
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FansPresenterImpl(private val mView: SimpleListContract.Presenter
                        , private val mApi: ServiceGenerator) : SimpleListContract.View2 {
    private val pageSize = 10
    /**
     * One-based number of the next page to request. It advances only after a page has been added.
     */
    private var pageIndex = 1
    private var mAdapter: FansAdapter


    init {
        mView.setView(this)
        mAdapter = FansAdapter()
        mAdapter.setFollowListener(object : ResultDispatcher {
            // force = true adds the follow and false cancels it. eventId is passed on as the user
            // id.
            override fun dispatchResult(force: Boolean, eventId: Int, callback: ResultCallback) {
                if (force) {
                    follow(eventId, callback)
                } else {
                    unfollow(eventId, callback)
                }
            }
        })
        mAdapter.setItemClickListener(object:OnItemClickListener<FansBean>{
            override fun onItemClick(position: Int, item: FansBean?, view: View?) {
                // The user is opened by attent_id, not by position.
                mView.openUser(item!!.attent_id)
            }
        })
        mView.bindAdapter(mAdapter)
    }

    /**
     * Does nothing, because this list uses no Intent data.
     */
    override fun accept(intent: Intent) {

    }

    override fun load(clean: Boolean) {
        if (clean) {
            // The adapter is cleared before the request, so it stays empty until the first page
            // arrives.
            mAdapter.clearItems()
            pageIndex = 1
        }
        mApi.getAttentionService().getFansList(pageIndex, pageSize).enqueue(object : Callback<Resp<OfficialEventList<FansBean>>> {
            // Reports code 0 with an empty Resp. pageIndex is unchanged, so the next load asks for
            // the same page.
            override fun onFailure(call: Call<Resp<OfficialEventList<FansBean>>>, t: Throwable) {
                mView.onResponse2(0, Resp<Any>())
            }

            override fun onResponse(call: Call<Resp<OfficialEventList<FansBean>>>, response: Response<Resp<OfficialEventList<FansBean>>>) {
                if(response.isSuccessful && response.code()==200 &&response.body()!!.code==1){
                    val data = response.body()!!.data!!
                    mAdapter.addItems(data.list)
                    // itemCount covers every row in the adapter, not just this page. Code 1 is
                    // therefore sent only when nothing has been loaded at all, for example when
                    // page 1 comes back empty. An empty later page still advances pageIndex.
                    if(mAdapter.itemCount <=0){
                        mView.onResponse2(1,response.body())
                        return
                    }
                    // pageIndex advances only after rows are loaded, so the same page is requested
                    // again after any failure. finishLoading receives true when no further page exists.
                    pageIndex++
                    mView.finishLoading(!data.isHasNextPage,clean)
                    return
                }
                // Passes the HTTP status, so an HTTP 200 reply whose body code is not 1 is
                // reported as 200.
                mView.onResponse2(response.code(),response.body())
            }

        })
    }

    /**
     * Each outcome calls resultCallback exactly once. Success sends onResponse2 with -1 and true.
     * Any other reply sends its HTTP status and false. A network failure sends 0 and false.
     */
    fun follow(userId: Int, resultCallback: ResultCallback) {
        mApi.attentionService.addAttention(userId)
                .enqueue(object : Callback<Resp<JsonObject>> {
                    override fun onFailure(call: Call<Resp<JsonObject>>, t: Throwable) {
                        mView.onResponse2(0, Resp<Any>())
                        resultCallback.onResult(false)
                    }

                    override fun onResponse(call: Call<Resp<JsonObject>>, response: Response<Resp<JsonObject>>) {
                        if (response.isSuccessful && response.code() == 200 && response.body()!!.code == 1) {
                            mView.onResponse2(-1, response.body())
                            resultCallback.onResult(true)
                            return
                        }
                        mView.onResponse2(response.code(), response.body())
                        resultCallback.onResult(false)
                    }
                })
    }

    /**
     * Mirrors follow but calls cancelAttent, and reports the same codes: -1, the HTTP status, or
     * 0.
     */
    fun unfollow(userId: Int, resultCallback: ResultCallback) {
        mApi.attentionService.cancelAttent(userId)
                .enqueue(object : Callback<Resp<JsonObject>> {
                    override fun onFailure(call: Call<Resp<JsonObject>>, t: Throwable) {
                        mView.onResponse2(0, Resp<Any>())
                        resultCallback.onResult(false)
                    }

                    override fun onResponse(call: Call<Resp<JsonObject>>, response: Response<Resp<JsonObject>>) {
                        if (response.isSuccessful && response.code() == 200 && response.body()!!.code == 1) {
                            mView.onResponse2(-1, response.body())
                            resultCallback.onResult(true)
                            return
                        }
                        mView.onResponse2(response.code(), response.body())
                        resultCallback.onResult(false)
                    }

                })
    }
}
