package com.alrevo.run.team.contract

import android.content.Intent
import com.alrevo.run.callback.BaseView
import com.alrevo.run.model.AddressBean
import com.alrevo.run.presenter.Consumer

/**
 * Pairs the team address screen with its presenter; the show methods get the comeback_front flag
 * the screen was opened with.
 */
interface TeamAddressContract {

    interface View2 : BaseView<Presenter> {

        fun showEditAddress(comeBackFront: Boolean, address: AddressBean)
        fun showAddressUpdated(comeBackFront: Boolean, address: AddressBean)
        fun showAddressAdded(comeBackFront: Boolean, address: AddressBean)

        fun showAddressDeleted()
        fun showNewAddress(comeBackFront: Boolean)

    }

    /**
     * Also a Consumer of Intent, so Intents can be passed in besides the calls below.
     */
    interface Presenter : Consumer<Intent> {

        fun deleteAddress()

        fun saveAddress(address: AddressBean)

        fun isAddressValid(address: AddressBean): Boolean

        fun isAddressChanged(address: AddressBean): Boolean


    }

}
