package com.alrevo.run.team.contract

import android.content.Intent
import com.alrevo.run.callback.BaseView
import com.alrevo.run.model.AddressBean
import com.alrevo.run.presenter.Consumer

/**
 * Pairs the team address screen with its presenter; every show method reports a success flag
 * alongside the address it concerns.
 */
interface TeamAddressContract {

    interface View2 : BaseView<Presenter> {

        fun showAddressResult(success: Boolean, address: AddressBean)
        fun showSelectedAddress(success: Boolean, address: AddressBean)
        fun showDefaultAddress(success: Boolean, address: AddressBean)

        fun refreshAddresses()
        fun showProgress(loading: Boolean)

    }

    /**
     * Also a Consumer of Intent, so Intents can be passed in besides the calls below.
     */
    interface Presenter : Consumer<Intent> {

        fun loadAddresses()

        fun saveAddress(address: AddressBean)

        fun isAddressValid(address: AddressBean): Boolean

        fun isAddressEditable(address: AddressBean): Boolean


    }

}
