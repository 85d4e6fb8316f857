/*
 * Presenter that fills one FansAdapter2 with either of two paged user lists: the follow list
 * through load, or praise users through loadPraiseUsers. Each request fetches 10 rows for
 * pageIndex and appends them. On success it advances the page and calls finishLoading, and clean =
 * true empties the adapter and restarts at page 1. Failures and rejected replies reach the view
 * through onResponse2. Taps open a user, with the id field chosen by the constructor's type
 * argument.
 */
package com.alrevo.run.presenter

import android.content.Intent
import android.view.View
import com.alrevo.run.adapter.FansAdapter2
import com.alrevo.run.adapter.OnItemClickListener
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.callback.ListStatusContract
import com.alrevo.run.model.FansBean
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * When type is 0, clicks open the user by attent_id. Any other value opens by user_id.
 */
class FollowPresenterImpl(private val mView: ListStatusContract.Presenter
                        , private val mApi: ServiceGenerator, private val type:Int) : ListStatusContract.View2 {

    private val pageSize = 10
    /**
     * Next page to request, shared by both loaders.
     */
    private var pageIndex = 1
    private var mAdapter: FansAdapter2


    init {
        mView.setView(this)
        mAdapter = FansAdapter2()
        // type is fixed at construction and checked again on every tap.
        mAdapter!!.setItemClickListener(object:OnItemClickListener<FansBean> {
            override fun onItemClick(position: Int, item: FansBean?, view: View?) {
                if(type!=0){
                    mView.openUser(item!!.user_id)
                }else{
                    mView.openUser(item!!.attent_id)
                }

            }
        })
        mView.bindAdapter(mAdapter)
    }


    /**
     * Ignores the Intent, because neither list depends on it.
     */
    override fun accept(intent: Intent) {

    }

    /**
     * load and loadPraiseUsers share pageIndex and the adapter. Only clean = true resets them, so
     * a call without it continues from the other list's page.
     */
    override fun load(clean: Boolean) {
        if (clean) {
            mAdapter!!.clearItems()
            pageIndex = 1
        }
        mApi.attentionService.getFollowList(pageIndex,pageSize)
                .enqueue(object: Callback<Resp<OfficialEventList<FansBean>>> {
                    // Reports code 0 with an empty Resp and leaves pageIndex as it was, so a retry
                    // repeats the same page.
                    override fun onFailure(call: Call<Resp<OfficialEventList<FansBean>>>, t: Throwable) {
                        mView.onResponse2(0, Resp<Any>())
                    }

                    override fun onResponse(call: Call<Resp<OfficialEventList<FansBean>>>, response: Response<Resp<OfficialEventList<FansBean>>>) {
                        if(response.isSuccessful && response.code()==200
                                && response.body()!!.code==1){
                            val data = response.body()!!.data!!
                            mAdapter!!.addItems(data.list)
                            // Because itemCount counts every loaded row, code 1 means the adapter
                            // is empty after this page. An example is a first page with no rows.
                            if(mAdapter!!.itemCount <=0){
                                mView.onResponse2(1,response.body())
                                return
                            }
                            // pageIndex advances only once rows exist. finishLoading receives true when
                            // no next page exists.
                            pageIndex++
                            mView.finishLoading(!data.isHasNextPage,clean)
                            return
                        }
                        // The HTTP status is passed through unchanged, for example 200 when only
                        // the body code was not 1.
                        mView.onResponse2(response.code(),response.body())
                    }
                })
    }


    override fun loadPraiseUsers(clean: Boolean, status: Int) {
        if (clean) {
            mAdapter!!.clearItems()
            pageIndex = 1
        }
        // status is passed through to praiseUsers. Paging matches load: 10 per page,
        // starting at 1.
        mApi.getMomentService().praiseUsers(pageIndex,pageSize,status)
                .enqueue(object: Callback<Resp<OfficialEventList<FansBean>>> {
                    // Same failure handling as load: code 0 and no change to pageIndex.
                    override fun onFailure(call: Call<Resp<OfficialEventList<FansBean>>>, t: Throwable) {
                        mView.onResponse2(0, Resp<Any>())
                    }

                    override fun onResponse(call: Call<Resp<OfficialEventList<FansBean>>>, response: Response<Resp<OfficialEventList<FansBean>>>) {
                        if(response.isSuccessful && response.code()==200
                                && response.body()!!.code==1){
                            val data = response.body()!!.data!!
                            mAdapter!!.addItems(data.list)
                            // Same empty check as load. Code 1 is sent only if the adapter holds
                            // no rows at all.
                            if(mAdapter!!.itemCount <=0){
                                mView.onResponse2(1,response.body())
                                return
                            }
                            // Advances the counter that load also uses.
                            pageIndex++
                            mView.finishLoading(!data.isHasNextPage,clean)
                            return
                        }
                        mView.onResponse2(response.code(),response.body())
                    }
                })
    }

}
