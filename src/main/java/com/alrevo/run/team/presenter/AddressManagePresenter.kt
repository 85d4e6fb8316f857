/*
 * Runs the address list screen. The constructor stores the view and the API, registers itself with
 * the view and builds the adapter, which fetches the list at once. Adapter callbacks send a
 * default pick to the server, and on success they move the adapter's selected index. Edit clicks
 * and add requests go to the view with selectMode. selectMode comes from the launching Intent and
 * decides whether tapping a row returns that address. Failures are reported through onResponse2
 * with 0.
 */
package com.alrevo.run.team.presenter

import android.content.Intent
import android.view.View
import com.google.gson.JsonObject
import com.alrevo.run.adapter.AddressListAdapter
import com.alrevo.run.adapter.OnItemClickListener
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.model.AddressBean
import com.alrevo.run.model.Resp
import com.alrevo.run.team.AddressManageActivity
import com.alrevo.run.team.contract.TeamRoleContract
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddressManagePresenter(mView: TeamRoleContract.View2, mApi: ServiceGenerator) : TeamRoleContract.Presenter {

    /**
     * The init block fills these fields from the constructor parameters of the same name. The
     * parameters are not properties themselves.
     */
    private lateinit var mView: TeamRoleContract.View2
    private lateinit var mApi: ServiceGenerator
    private lateinit var mAdapter: AddressListAdapter
    /**
     * This stays false until accept reads REBACK_FLAG. Taps, add and edit read it when they
     * happen, so an accept after init still changes them.
     */
    private var selectMode = false

    /**
     * initAdapter assigns mAdapter before it calls loadAddresses, so the lateinit adapter exists
     * before any list callback can use it.
     */
    init {
        this.mView = mView
        this.mApi = mApi
        this.mView.setPresenter(this)
        initAdapter()
    }

    override fun addAddress() {
        mView.openAddAddress(selectMode)
    }

    override fun accept(intent: Intent) {
        // Without the extra, selectMode keeps its current value and is not reset to false.
        if (intent.hasExtra(AddressManageActivity.REBACK_FLAG)) {
            selectMode = intent.getBooleanExtra(AddressManageActivity.REBACK_FLAG, false)
        }
    }

    private fun initAdapter() {
        mAdapter = AddressListAdapter()
        mAdapter.setOptionListener(object : AddressListAdapter.AddressOptionListener {
            override fun onDefaultSelect(position: Int, bean: AddressBean) {
                setDefaultAddress(position, bean.id)
            }

            override fun onEditClick(position: Int, bean: AddressBean) {
                mView.openEditAddress(selectMode, bean)
            }
        })
        mView.setAdapter(mAdapter)
        mAdapter.setItemClickListener(object: OnItemClickListener<AddressBean> {
            override fun onItemClick(position: Int, bean: AddressBean?, view: View?) {
                if(selectMode) {
                    // A tap only does something in select mode. The bean must be non-null here, or
                    // the assertion throws.
                    mView.returnAddress(bean!!)
                }
            }
        })
        loadAddresses()
    }

    /**
     * The call is widened to Call<Any>, so the body is checked below with safe casts instead of
     * being typed by Retrofit.
     */
    override fun loadAddresses() {
        (mApi.addressService.getAddressList() as Call<Any>).enqueue(object : Callback<Any> {
            override fun onFailure(call: Call<Any>?, t: Throwable?) {
                mView.onResponse2(0, null)
            }

            override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
                // Both checks must pass, so a 201 status counts as a failure even though
                // isSuccessful is true.
                if(response!!.isSuccessful && response.code() == 200) {
                    val resp = response.body() as? Resp<*>
                    if(resp?.code == 1) {
                        // The list is cleared before the data check. A code 1 reply with an empty
                        // list leaves the list empty and also calls onResponse2.
                        mAdapter.clear()
                        // Generic casts are unchecked at runtime, so only the List type is
                        // verified here and not its elements.
                        val data = ((response.body() as? Resp<*>?)?.data as? List<AddressBean>)
                        if(data != null && data.isNotEmpty()) {
                            mAdapter.addAddresses(data)
                        } else {
                            mView.onResponse2(0, response.body() as? Resp<*>)
                        }

                    } else {
                        mView.onResponse2(0, response.body() as? Resp<*>)
                    }
                } else {
                    mView.onResponse2(0, response.body() as? Resp<*>)
                }
            }

        })
    }

    /**
     * 设置默认地址
     */
    fun setDefaultAddress(position : Int, addressId: Int) {
        mApi.addressService.setDefaultAddress(addressId).enqueue(object: Callback<Resp<JsonObject>> {
            override fun onFailure(call: Call<Resp<JsonObject>>?, t: Throwable?) {
                // A network failure reports an empty Resp here, not null as loadAddresses does.
                mView.onResponse2(0, Resp<Any>())
            }

            override fun onResponse(call: Call<Resp<JsonObject>>?, response: Response<Resp<JsonObject>>?) {
                if(response!!.isSuccessful && response.code() == 200) {
                    val resp = response.body()
                    if (resp?.code == 1) {
                        // Only the adapter's selection moves. The list is not loaded again from
                        // the server.
                        mAdapter.setSelectedIndex(position)

                    } else {
                        mView.onResponse2(0, response.body())
                    }
                } else {
                    mView.onResponse2(0, response.body())
                }
            }
        })
    }
}
