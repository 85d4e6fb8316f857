/*
 * Fetches the user's equipment record, shows its equipFromVOs entries in an EquipmentAdapter and
 * decides whether a poster can be made from it. load keeps the latest record in selectedEquipment,
 * which generatePoster reads. Until a load succeeds, generatePoster does nothing. Tapping an item
 * opens its source only when its couts is above zero.
 */
package com.alrevo.run.presenter

import android.content.Intent
import com.alrevo.run.adapter.EquipmentAdapter
import com.alrevo.run.adapter.OnItemClickListener
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.callback.EquipmentContract
import com.alrevo.run.model.EquipmentBean
import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EquipmentPresenter(mView: EquipmentContract.Presenter, mApi: ServiceGenerator) : EquipmentContract.View2 {

    private val api : ServiceGenerator
    private val view : EquipmentContract.Presenter
    private val adapter = EquipmentAdapter()

    /**
     * Set only by a successful load and null until then.
     */
    private var selectedEquipment: EquipmentBean? = null

    init {
        api = mApi
        view = mView
        view.setPresenter(this)

        initAdapter()
    }

    override fun accept(intent: Intent) {

    }

    override fun load(refresh: Boolean) {
        api.equipmentService.getEquipmentList()
                .enqueue(object : Callback<Resp<EquipmentBean>> {
                    override fun onResponse(call: Call<Resp<EquipmentBean>>?, response: Response<Resp<EquipmentBean>>?) {
                        if (response!!.isSuccessful && response.code() == 200 && response.body()!!.code == 1) {
                            // The list is cleared only after a successful response, so a failed
                            // refresh leaves the old items in place.
                            if (refresh) {
                                adapter.clearItems()
                            }

                            selectedEquipment = response.body()!!.data!!
                            val list = selectedEquipment!!.equipFromVOs
                            adapter.addItems(list)

                            // Always passes false, because the whole list arrives in one response.
                            view.finishLoading(false)
                        } else {
                            // Server-side rejections and HTTP errors both report code 0 with
                            // whatever body came back.
                            view.onResponse2(0, response.body())
                        }
                    }

                    override fun onFailure(call: Call<Resp<EquipmentBean>>?, t: Throwable?) {
                        view.onResponse2(0, Resp<Any?>())
                    }
                })
    }

    override fun generatePoster() {
        if (canGeneratePoster()) {
            view.openPoster(selectedEquipment!!)
        } else {
            // With no loaded record no message appears. The error shows only when a record exists
            // but its is_generate is false.
            if (selectedEquipment == null) {
                return
            }
            view.onError2(0, "您暂未获得任何运动装备，暂不可生成海报")
        }
    }

    private fun canGeneratePoster(): Boolean {
        // Needs a loaded record whose is_generate flag is true.
        return selectedEquipment != null && selectedEquipment!!.is_generate
    }

    private fun initAdapter() {
        view.bindAdapter(adapter)
        adapter.setItemClickListener(OnItemClickListener { _, t, _ ->
            if (t!!.couts > 0) {
                view.openEquipFrom(t)
            }
        })
    }
}
