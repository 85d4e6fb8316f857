/*
 * Runs a paged, keyword-filtered list of cover people. search stores the keyword and asks mView to
 * refresh. accept creates the adapter, binds it and routes item clicks to mView.openCover with the
 * item's cover_person_id. load fetches pages of ten into that adapter. page and keyword carry over
 * between calls, and accept must run before any load because loadCoverList uses the adapter it
 * creates.
 */
package com.alrevo.run.presenter

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.alrevo.run.adapter.CoverPersonAdapter2
import com.alrevo.run.adapter.OnItemClickListener
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.callback.MessageListContract
import com.alrevo.run.model.CoverPersonBean
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CoverPersonPresenter(
        private val mView: MessageListContract.Presenter, private val api: ServiceGenerator) : MessageListContract.View2 {

    private val pageSize = 10

    private var page = 1

    private var keyword = ""

    private lateinit var coverAdapter: CoverPersonAdapter2

    init {
        mView.setView(this)
    }

    override fun search(content: String) {
        // Empty input shows warning code 0 and leaves both the keyword and the list unchanged.
        if (TextUtils.isEmpty(content)) {
            mView.showWarning(0, "请输入搜索内容")
            return
        }
        keyword = content

        mView.autoRefresh()
    }

    override fun accept(intent: Intent) {
        coverAdapter = CoverPersonAdapter2()
        mView.bindAdapter(coverAdapter)
        coverAdapter.setListener(object : OnItemClickListener<CoverPersonBean> {

            override fun onItemClick(position: Int, data: CoverPersonBean?, view: View?) {
                mView.openCover(data!!.cover_person_id)
            }
        })
    }

    override fun load(refresh: Boolean) {
        loadCoverList(refresh)
    }

    fun loadCoverList(refresh: Boolean) {
        // A refresh empties the adapter and restarts at page 1, so the next request fetches the
        // first ten items again.
        if (refresh) {
            coverAdapter.clear()
            page = 1
        }
        api.coverStoryService.getTheCoverShowList(page, pageSize, keyword).enqueue(object : Callback<Resp<OfficialEventList<CoverPersonBean>>> {
            override fun onFailure(call: Call<Resp<OfficialEventList<CoverPersonBean>>>?, e: Throwable?) {
                mView.showResponse(0, Resp<Any>())
            }

            override fun onResponse(call: Call<Resp<OfficialEventList<CoverPersonBean>>>?, response: Response<Resp<OfficialEventList<CoverPersonBean>>>?) {
                if (response!!.isSuccessful && response.code() == 200) {
                    val body = response.body()!!
                    if (body.code == 1) {
                        val list = body.data!!
                        if (list.list.size > 0) {
                            // page advances only when a non-empty page arrives, so after page 1
                            // loads the next request asks for page 2; finishLoading gets true as
                            // its first argument when isHasNextPage is false.
                            page++
                            coverAdapter.addItems(list.list)
                            mView.finishLoading(!list.isHasNextPage, refresh)
                        } else {
                            // Code 1 with an empty list reports -2, kept apart from the 0 used for
                            // failures.
                            mView.showResponse(-2, response.body())
                        }
                        return
                    }
                }
                // A non-200 response or a body code other than 1 ends here with code 0 and the raw
                // body.
                mView.showResponse(0, response.body())
            }
        })
    }
}
