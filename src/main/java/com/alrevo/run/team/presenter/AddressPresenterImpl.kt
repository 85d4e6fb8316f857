/*
 * Runs the add-or-edit screen for a delivery address. accept reads the intent extras to pick the
 * mode, and also remembers the address being edited and the comeback_front flag. isAddressValid
 * checks the form. saveAddress turns the bean into JSON and sends it to the add or the update
 * endpoint. deleteAddress removes the address being edited. addMode, currentAddress and
 * comeBackFront are shared state set by accept, so accept must run first; in edit mode,
 * saveAddress and isAddressChanged dereference currentAddress with !!. Every outcome is reported
 * back through the view.
 */
package com.alrevo.run.team.presenter

import android.content.Intent
import android.text.TextUtils

import com.google.gson.JsonObject
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.model.AddressBean
import com.alrevo.run.model.Resp
import com.alrevo.run.team.contract.TeamAddressContract

import okhttp3.MediaType
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Registers itself with the view in its init block, so creating the presenter is enough to wire it
 * up.
 */
class AddressPresenterImpl(mView: TeamAddressContract.View2, mApi: ServiceGenerator) : TeamAddressContract.Presenter {
    override fun saveAddress(bean: AddressBean) {
        // The server receives the default flag as an int, for example true becomes 1 and false
        // becomes 0.
        val isDefault = if (bean.isDefault) 1 else 0
        val obj = JsonObject()
        obj.addProperty("addressPost", bean.addressPost)
        obj.addProperty("city", bean.city)
        obj.addProperty("isDefault", isDefault)
        obj.addProperty("phoneNumber", bean.phoneNumber)
        obj.addProperty("province", bean.province)
        obj.addProperty("userName", bean.userName)
        obj.addProperty("adcode", bean.adcode)
        obj.addProperty("district", bean.district)
        // addMode is decided in accept: true creates a new record, false updates currentAddress.
        if (addMode) {
            // add
            val body = RequestBody.create(MediaType.parse("application/json"), obj.toString())
            api.addressService.addAddress(body).enqueue(object : Callback<Resp<JsonObject>> {
                override fun onFailure(call: Call<Resp<JsonObject>>, t: Throwable) {
                    // A network failure reports an empty Resp with code 0, the same code that is
                    // used for server-side rejections.
                    view.onResponse2(0, Resp<Any>())
                }

                override fun onResponse(call: Call<Resp<JsonObject>>, response: Response<Resp<JsonObject>>) {
                    // Success needs HTTP 200 and a body code of 1; in every other case the raw
                    // body, possibly null, goes to onResponse2.
                    if (response.isSuccessful && response.code() == 200 && response.body()?.code == 1) {

                        // The server-assigned id is read from the "id" field of data and copied
                        // into bean, so the view receives an address it can later edit or delete.
                        val json = response.body()!!.data!!
                        val id = json.get("id").asInt
                        bean.id = id
                        view.showAddressAdded(comeBackFront, bean)
                    } else
                        view.onResponse2(0, response.body())
                }
            })
        } else {
            // update
            obj.addProperty("id", currentAddress!!.id)
            bean.id = currentAddress!!.id
            val requestBody = RequestBody.create(MediaType.parse("application/json"), obj.toString())
            api.addressService.upDateAddress(requestBody).enqueue(object : Callback<Resp<JsonObject>> {
                override fun onFailure(call: Call<Resp<JsonObject>>, t: Throwable) {
                    view.onResponse2(0, Resp<Any>())
                }

                override fun onResponse(call: Call<Resp<JsonObject>>, response: Response<Resp<JsonObject>>) {
                    if (response.isSuccessful && response.code() == 200 && response.body()?.code == 1) {
                        val result = response.body()?.data
                        view.showAddressUpdated(comeBackFront, bean)
                    } else
                        view.onResponse2(0, response.body())

                }
            })
        }


    }

    /**
     * Checks run in a fixed order and stop at the first failure, reporting its message through
     * onError2 with code 0. Emptiness is checked before format and length, so an empty phone
     * number reports as missing rather than malformed.
     */
    override fun isAddressValid(bean: AddressBean): Boolean {
        if (TextUtils.isEmpty(bean.userName)) {
            view.onError2(0, "请输入收件人姓名/昵称")
            return false
        }
        if (TextUtils.isEmpty(bean.phoneNumber)) {
            view.onError2(0, "请输入收件人联系方式")
            return false
        }
        if (TextUtils.isEmpty(bean.province) || TextUtils.isEmpty(bean.city)) {
            view.onError2(0, "请选择所在地区")
            return false
        }

        if (TextUtils.isEmpty(bean.addressPost)) {
            view.onError2(0, "请输入收件人详细地址")
            return false
        }

        // isValidPhone accepts exactly 11 characters beginning with "1": "13800000000" passes,
        // while "1380000000" (10 characters) fails.
        if (!isValidPhone(bean.phoneNumber)) {
            view.onError2(0, "手机号不正确")
            return false
        }

        // length counts UTF-16 characters, so a 15-character name passes and a 16-character one is
        // rejected.
        if (bean.userName.length > 15) {
            view.onError2(0, "抱歉，名字最多只能输入15个字喔~")
            return false
        }

        // Together with the next check, the detailed address must be 5 to 50 characters inclusive:
        // 4 is rejected, and both 5 and 50 pass.
        if (bean.addressPost.length < 5) {
            view.onError2(0, "详细地址至少输入5个字")
            return false
        }

        if (bean.addressPost.length > 50) {
            view.onError2(0, "详细地址不得超过50个字")
            return false
        }
        return true

    }

    private fun isValidPhone(s: String): Boolean {
        return s.length == 11 && s.startsWith("1")
    }

    /**
     * In edit mode, returns false only when every listed field equals the stored address; adcode
     * and id are not compared. In add mode it always returns true.
     */
    override fun isAddressChanged(mTeampAddressBean: AddressBean): Boolean {
        if (!addMode) {
            if (mTeampAddressBean.userName.equals(currentAddress!!.userName) &&
                mTeampAddressBean.phoneNumber.equals(currentAddress!!.phoneNumber) &&
                mTeampAddressBean.city.equals(currentAddress!!.city) &&
                mTeampAddressBean.province.equals(currentAddress!!.province) &&
                mTeampAddressBean.district.equals(currentAddress!!.district) &&
                mTeampAddressBean.addressPost.equals(currentAddress!!.addressPost) &&
                mTeampAddressBean.isDefault == currentAddress!!.isDefault) {
                return false
            } else {
                return true
            }
        } else
            return true
    }

    override fun deleteAddress() {
        // Does nothing in add mode, or when no address arrived in the intent.
        if (currentAddress == null) return
        api.addressService.deleteAddress(currentAddress!!.id).enqueue(object : Callback<Resp<JsonObject>> {
            override fun onFailure(call: Call<Resp<JsonObject>>, t: Throwable) {
                view.onResponse2(0, Resp<Any>())
            }

            override fun onResponse(call: Call<Resp<JsonObject>>, response: Response<Resp<JsonObject>>) {
                if (response.isSuccessful && response.code() == 200 && response.body()?.code == 1) {
                    view.showAddressDeleted()
                } else
                    view.onResponse2(0, response.body())

            }
        })


    }

    override fun accept(intent: Intent) {

        // comeback_front is overwritten only when the extra is present; otherwise the previous
        // value, initially false, is kept and passed to the view.
        if(intent.hasExtra("comeback_front"))
            comeBackFront = intent.getBooleanExtra("comeback_front", false)
        // A non-null first_value switches to edit mode and shows that address; a missing or null
        // extra falls back to a blank new-address form.
        if (intent.hasExtra("first_value")) {
            currentAddress = intent.getParcelableExtra("first_value")
            if (currentAddress != null) {
                addMode = false
                view.showEditAddress(comeBackFront, currentAddress!!)
            } else {
                addMode = true
                view.showNewAddress(comeBackFront)
            }
        } else {
            addMode = true
            view.showNewAddress(comeBackFront)
        }


    }

    private val view = mView
    private val api = mApi
    /**
     * Forwarded unchanged to every showAddress* call.
     */
    private var comeBackFront = false
    /**
     * Non-null exactly when addMode is false after accept.
     */
    private var currentAddress: AddressBean? = null
    private var addMode: Boolean = true

    private fun init() {

    }

    init {
        view.setPresenter(this)
        init()
    }
}
