/*
 * Drives a cover detail screen: accept reads the cover id from the "first_value" intent extra,
 * then starts the detail request and the first flower page at the same time through Retrofit
 * enqueue callbacks. A successful detail stores person, shows it and passes its praises to
 * loveAdapter. Flower pages go to flowerListAdapter while page tracks the next page to ask for.
 * Praise or flower requests set flags on the stored person. Each failure, non-200 reply or body
 * code other than 1 ends in view.onResponse2 with code 0.
 */
package com.alrevo.run.presenter

import android.content.Intent
import com.alrevo.run.adapter.CoverLoveAdapter
import com.alrevo.run.adapter.FlowerAdapter
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.callback.CoverContract
import com.alrevo.run.model.CoverDetailBean
import com.alrevo.run.model.CoverFlowerBean
import com.alrevo.run.model.CoverOption
import com.alrevo.run.model.CoverOptionRequest
import com.alrevo.run.model.CoverPersonBean
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.util.PrefsStore
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CoverDetailPresenter(mView: CoverContract.Presenter,mApi: ServiceGenerator)
    : CoverContract.View2
{
    private val view = mView

    private val api = mApi

    private val pageSize = 10

    // Next page for loadFlowers(false). Example: a refresh with more pages leaves it at 2, so the
    // next call asks for page 2. If that reply has no next page, it stays 2.
    private var page = 1

    // Stays 0 until accept runs, and every request sends it.
    private var coverId = 0

    private var person: CoverPersonBean? = null

    // Read once at construction, so a later change of stored user is not seen here.
    private val userId = PrefsStore.getUser().user_id

    private val flowerListAdapter = FlowerAdapter()

    private val loveAdapter = CoverLoveAdapter()

    // Both adapters reach the view before any load starts. The init() called here has an empty
    // body.
    init {
        mView.setPresenter(this)

        mView.setAdapters(loveAdapter,flowerListAdapter)

        init()
    }

    // Callers must wait for a successful loadCoverDetail, because before that person is null and
    // the !! throws.
    override fun getCover(): CoverPersonBean {
        return person!!
    }

    fun loadCoverDetail(){
        val request = api.coverStoryService.getTheCoverDetail(coverId)
        request.enqueue(object : Callback<Resp<CoverDetailBean>>
        {
            override fun onFailure(call: Call<Resp<CoverDetailBean>>, t: Throwable) {
                // A network failure sends an empty Resp, not a server body.
                view.onResponse2(0,Resp<Any>())
            }

            override fun onResponse(call: Call<Resp<CoverDetailBean>>, response: Response<Resp<CoverDetailBean>>) {
                // Only HTTP 200 with body code 1 is success. Anything else falls through to
                // onResponse2 with the raw body, which Retrofit leaves null for unsuccessful
                // replies.
                if(response.isSuccessful&&response.code()==200)
                {
                    val body = response.body()!!
                    if(body.code==1)
                    {
                        // Set before showCover so that share, openCoverLink and sendPraiseOrFlower can
                        // see it.
                        person = body.data!!.person
                        view.showCover(person!!)
                        loveAdapter.addItems(person!!.praises!!)
                        return
                    }
                }
                        view.onResponse2(0,response.body())
            }
        })
    }

    override fun loadFlowers(refresh: Boolean) {
        // A refresh always asks for page 1, whatever page holds.
        val requestPage = if(refresh) 1 else page
        val request = api.coverStoryService.getTheFlowerList(requestPage,pageSize,coverId)
        request.enqueue(object : Callback<Resp<OfficialEventList<CoverFlowerBean>>>
        {
            override fun onFailure(call: Call<Resp<OfficialEventList<CoverFlowerBean>>>?, t: Throwable?) {
                view.onResponse2(0,Resp<Any>())
            }

            override fun onResponse(call: Call<Resp<OfficialEventList<CoverFlowerBean>>>, response: Response<Resp<OfficialEventList<CoverFlowerBean>>>) {
                if(response.isSuccessful&&response.code()==200)
                {
                    val body = response.body()!!
                    if(body.code==1)
                    {
                        val data = body.data
                        // The list is cleared only after a successful reply, so a failed refresh
                        // keeps the old items.
                        if(refresh) {
                            flowerListAdapter.clearItems()
                            page = 1
                        }
                        if(data!!.isHasNextPage)
                            page++
                        flowerListAdapter.addItems(data.list)
                        // True tells the view there is nothing more to load.
                        view.showLoadMore(!data.isHasNextPage)
                        return
                    }
                }
                view.onResponse2(0,response.body())
            }
        })
    }

    override fun sendPraiseOrFlower(index: Int) {
        // Unlike the request calls above, this does not check person. Its success path writes
        // person!!, so it needs a loaded detail first.
        val coverOptionRequest = CoverOptionRequest(coverId,0,index,userId)

        val request = api.coverStoryService.toOptionCover(coverOptionRequest)

        request.enqueue(object : Callback<Resp<CoverOption>>
        {
            override fun onFailure(call: Call<Resp<CoverOption>>, t: Throwable?) {
                view.onResponse2(0, Resp<Any>())
            }

            override fun onResponse(call: Call<Resp<CoverOption>>, response: Response<Resp<CoverOption>>) {
                if(response.isSuccessful&&response.code()==200)
                {
                    val body = response.body()!!
                    if(body.code == 1)
                    {
                        // 0 marks a praise, 1 marks a flower
                        when(index)
                        {
                            0->person!!.is_praise = true
                            1->person!!.is_flower = true
                        }
                        // The server message for a success is passed to onError2 along with the
                        // index.
                        view.onError2(index,body.msg)
                        return
                    }
                }
                view.onResponse2(0, response.body())
            }
        })

    }

    // coverId must be set before both loads. Their callbacks can arrive in either order.
    override fun accept(intent: Intent) {
        coverId = intent.getIntExtra("first_value",0)

        loadCoverDetail()

        loadFlowers(true)
    }

    override fun openPraiseList() {
        view.openPraiseList(coverId)
    }

    override fun share() {
        // Returns quietly until a detail has been loaded.
        person?:return
        person!!.let {
            view.showShareDialog(it.share_url,it.title,it.content,it.share_img)
        }
    }

    override fun openCoverLink() {
        person?.let {
            view.openCoverLink(it)
        }
    }

    private fun init(){

    }
}
