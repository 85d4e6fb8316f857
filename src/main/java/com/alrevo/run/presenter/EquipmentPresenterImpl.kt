/*
 * Presenter for an equipment list that belongs to an item passed in through an Intent. It shows
 * the list in an adapter and changes the view's background to match the selected entry. The
 * constructor registers itself with mView and binds a new adapter. accept then reads the
 * EquipFromVO and must run before refresh, which reads that item's id. refresh fetches the list
 * asynchronously, replaces the adapter contents and shows the first entry's bright image. Taps and
 * selectItem both mark a position as selected in the adapter and load that entry's image.
 */
package com.alrevo.run.presenter

import android.content.Intent
import android.os.Parcelable
import android.view.View
import com.alrevo.run.adapter.EquipmentListAdapter
import com.alrevo.run.adapter.OnItemClickListener
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.callback.EquipmentListContract
import com.alrevo.run.model.EquipFromVO
import com.alrevo.run.model.EquipmentItemBean
import com.alrevo.run.model.EquipmentItemList
import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EquipmentPresenterImpl(private val mView: EquipmentListContract.Presenter
                             , private val mApi: ServiceGenerator) : EquipmentListContract.View2 {
    private lateinit var mBean: EquipFromVO
    private lateinit var mAdapter: EquipmentListAdapter
    /**
     * Only selectItem writes this field; adapter taps do not. hasSelection therefore checks the
     * last position set through selectItem, or 0 if none was.
     */
    private var selectedPosition: Int = 0

    init {
        mView.setPresenter(this)
        setupAdapter()
    }

    private fun setupAdapter() {
        mAdapter = EquipmentListAdapter()
        mView.bindAdapter(mAdapter)
        // A tap shows the banner page, marks the row selected and loads its bright image, but
        // leaves selectedPosition unchanged.
        mAdapter.setListener(object : OnItemClickListener<EquipmentItemList> {
            override fun onItemClick(position: Int, item: EquipmentItemList?, view: View?) {
                mView.showBannerPage(position)
                mAdapter.setSelectedPosition(position)
                mView.loadBackground(mAdapter.getItem(position).image_bright)
            }
        })
    }

    override fun refresh() {
        // Sent to the view with code 0 and empty text before the request goes out.
        mView.onError2(0, "")
        val service = mApi.getEquipmentService()
        service.getMineEquipmentList(mBean.id)
                .enqueue(object : Callback<Resp<EquipmentItemBean>> {
                    // On network failure the view receives an empty Resp with code 0, followed by
                    // onWarning.
                    override fun onFailure(call: Call<Resp<EquipmentItemBean>>, t: Throwable) {
                        mView.onResponse2(0, Resp<Any>())
                        mView.onWarning(0, "")
                    }

                    override fun onResponse(call: Call<Resp<EquipmentItemBean>>, response: Response<Resp<EquipmentItemBean>>) {
                        // Success needs HTTP 200 and a body code of 1. Any other case falls
                        // through to onResponse2 with the raw body.
                        if (response.isSuccessful && response.code() == 200) {
                            if (response.body()!!.code == 1) {
                                // Clearing first makes a refresh replace the rows instead of
                                // appending to them.
                                mAdapter.clear()
                                val data = response.body()!!.data!!
                                val list = data.equipVOs
                                mAdapter.addItems(list)
                                mView.showItems(list)
                                // An empty list leaves the current background unchanged.
                                if (list.size > 0) {
                                    mView.loadBackground(list[0].image_bright)
                                }
                                mView.onWarning(0, "")
                                return
                            }
                        }
                        mView.onResponse2(0, response.body())
                        mView.onWarning(0, "")
                    }
                })
    }

    override fun selectItem(position: Int) {
        mView.scrollListTo(position)
        mAdapter.setSelectedPosition(position)
        selectedPosition = position
        mView.loadBackground(mAdapter.getItem(position).image_bright)
    }

    override fun hasSelection(): Boolean {
        // Returns the bright flag of the entry at selectedPosition. On a fresh presenter this is
        // entry 0.
        return mAdapter.getItem(selectedPosition).bright
    }

    override fun accept(intent: Intent) {
        // The cast throws if the "first_value" extra is missing or holds another type.
        mBean = intent.getParcelableExtra<Parcelable>("first_value") as EquipFromVO
        if (mBean != null) {
            mView.showTitle(mBean.name)
        }
    }

}
