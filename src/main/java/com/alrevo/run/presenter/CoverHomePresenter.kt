/*
 * Drives the cover home screen. Construction registers with the view, binds a CoverPersonAdapter,
 * starts loadCoverHome and sets a click listener that sends each tapped item to view.openCover. A
 * successful home load stores the featured person, shows it and adds the personVOs list to the
 * adapter. openCover, share and sendPraiseOrFlower all act on that stored person and return
 * quietly while it is null. Failures and replies with a body code other than 1 go to onResponse2
 * with code 0.
 */
package com.alrevo.run.presenter

import android.content.Intent
import android.view.View
import com.alrevo.run.adapter.CoverPersonAdapter
import com.alrevo.run.adapter.OnItemClickListener
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.callback.CoverEditContract
import com.alrevo.run.model.CoverHomeBean
import com.alrevo.run.model.CoverOption
import com.alrevo.run.model.CoverOptionRequest
import com.alrevo.run.model.CoverPersonBean
import com.alrevo.run.model.Resp
import com.alrevo.run.util.PrefsStore
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CoverHomePresenter(mView: CoverEditContract.Presenter, mApi: ServiceGenerator)
    : CoverEditContract.View2
{
    // Read once from PrefsStore when the presenter is built.
    private val userId = PrefsStore.getUser().user_id

    private val view = mView

    private val api = mApi

    private var person: CoverPersonBean? = null

    private val adapter = CoverPersonAdapter()

    init {
        mView.setPresenter(this)

        mView.bindAdapter(adapter)

        // The load is started before the listener is attached. enqueue does not block, so the
        // order only matters for code run here.
        setupAdapter()
    }

    private fun setupAdapter(){
        loadCoverHome()

        adapter.setItemClickListener(object : OnItemClickListener<CoverPersonBean>{
            override fun onItemClick(i: Int, t: CoverPersonBean?, itemView: View?) {
                // The tapped item goes to openCover. A null item throws.
                view.openCover(t!!)
            }
        })
    }

    // The success path needs both body and data to be present, because of the !! checks.
    fun loadCoverHome(){
        val request = api.coverStoryService.getTheCoverHome()

        request.enqueue(object : Callback<Resp<CoverHomeBean>>
        {
            override fun onFailure(call: Call<Resp<CoverHomeBean>>?, t: Throwable?) {
                // A network failure is reported as an empty Resp with code 0.
                view.onResponse2(0, Resp<Any>())
            }

            override fun onResponse(call: Call<Resp<CoverHomeBean>>, response: Response<Resp<CoverHomeBean>>) {
                if(response.isSuccessful&&response.code()==200)
                {
                    val body = response.body()!!
                    if(body.code==1)
                    {
                        val data = body.data!!
                        // Kept for sendPraiseOrFlower, openCover and share. Each of them does
                        // nothing while this is null.
                        person = data.person
                        view.showCover(person!!)
                        adapter.addCovers(data.personVOs)
                        return
                    }
                }
                view.onResponse2(0, response.body())
            }
        })
    }

    override fun openCover() {
        person?.let {
            view.openCover(it)
        }
    }

    override fun sendPraiseOrFlower(index: Int) {
        // Nothing is sent until loadCoverHome has stored a person.
        person?:return

        // The target id comes from the stored person's cover_person_id, not from an intent.
        val coverOptionRequest = CoverOptionRequest(person!!.cover_person_id,0,index,userId)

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
                            // Flags on the stored person change only after the server confirms
                            // with code 1.
                            0->person!!.is_praise = true
                            1->person!!.is_flower = true
                        }
                        // The success message goes through onError2, with the index telling praise
                        // from flower.
                        view.onError2(index,body.msg)
                        return
                    }
                }
                view.onResponse2(0, response.body())
            }
        })
    }

    // The home screen takes nothing from its intent.
    override fun accept(intent: Intent) {

    }

    override fun share() {
        person?:return
        // apply reads the share fields from the stored person.
        person!!.apply { view.showShareDialog(share_url,title,content,share_img) }
    }
}
