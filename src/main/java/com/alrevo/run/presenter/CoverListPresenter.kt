/*
 * Shows a paged list of cover persons in CoverPersonAdapter2. load(true) asks for page 1 and
 * clears the adapter once a successful reply arrives, while load(false) asks for the stored page.
 * After items are added, an empty adapter is reported through onResponse2 with code 1. A non-empty
 * adapter ends in finishLoading. Taps on an item are sent to view.openCover, and accept ignores
 * its intent.
 */
package com.alrevo.run.presenter

import android.content.Intent
import android.view.View
import com.alrevo.run.adapter.CoverPersonAdapter2
import com.alrevo.run.adapter.OnItemClickListener
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.callback.CoverSelectContract
import com.alrevo.run.model.CoverPersonBean
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CoverListPresenter(mView: CoverSelectContract.Presenter, mApi: ServiceGenerator)
    : CoverSelectContract.View2
{
    private val view = mView

    private val api = mApi

    private val pageSize = 10

    // Next page for load(false). Example: a refresh whose reply has a next page moves it to 2.
    private var page = 1

    private val adapter = CoverPersonAdapter2()

    init {
        mView.setPresenter(this)

        mView.setAdapter(adapter)

        setupAdapter()

    }

    private fun setupAdapter(){
        adapter.setListener(object : OnItemClickListener<CoverPersonBean>{
            override fun onItemClick(i: Int, t: CoverPersonBean?, itemView: View?) {
                // The tapped item goes to openCover. A null item throws.
                view.openCover(t!!)
            }

        })
    }

    override fun load(refresh: Boolean) {
        // pageSize is 10, so each request asks for at most ten items.
        val requestPage = if(refresh) 1 else page

        val request = api.coverStoryService.getTheCoverShowList(requestPage,pageSize)

        request.enqueue(object : Callback<Resp<OfficialEventList<CoverPersonBean>>>
        {
            override fun onFailure(call: Call<Resp<OfficialEventList<CoverPersonBean>>>?, t: Throwable?) {
                view.onResponse2(0,Resp<Any>())
            }

            override fun onResponse(call: Call<Resp<OfficialEventList<CoverPersonBean>>>, response: Response<Resp<OfficialEventList<CoverPersonBean>>>) {
                if(response.isSuccessful&&response.code()==200)
                {
                    val body = response.body()!!
                    if(body.code==1)
                    {
                        if(refresh) {
                            // The clear happens only after success, so a failed refresh leaves the
                            // current list shown.
                            adapter.clear()
                            page = 1
                        }

                        // A body code of 1 with null data throws here.
                        val list = body.data!!

                        adapter.addItems(list.list)

                        // nothing to show at all
                        if(adapter.itemCount<=0) {
                            // An empty result is reported as code 1 and finishLoading is skipped. The
                            // page is not advanced.
                            view.onResponse2(1, response.body())
                            return
                        }

                        // Advances only when the server reports more. finishLoading then gets true on
                        // the last page, along with the refresh flag.
                        if(list.isHasNextPage)
                            page++

                        view.finishLoading(!list.isHasNextPage,refresh)

                        return
                    }
                }
                // This passes the HTTP code, not 0. For example, a 500 reaches the view as 500,
                // while a 200 with a body code other than 1 arrives as 200.
                view.onResponse2(response.code(),response.body())
            }
        })
    }

    // Nothing is read from the intent.
    override fun accept(intent: Intent) {

    }

}
