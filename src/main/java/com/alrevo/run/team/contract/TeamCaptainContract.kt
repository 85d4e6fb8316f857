/*
 * Declared as a class holding nested interfaces. Its presenter applies for cloth by delivery id
 * and loads the default address. Its view shows cloth apply, captain and address data, takes a
 * RecyclerView adapter, and can set an OK result or open address entry.
 */
package com.alrevo.run.team.contract

import android.content.Intent
import android.support.v7.widget.RecyclerView
import com.alrevo.run.callback.BaseView
import com.alrevo.run.model.AddressBean
import com.alrevo.run.model.Capatin
import com.alrevo.run.model.ClothApplyBean
import com.alrevo.run.presenter.Consumer

class TeamCaptainContract {
    interface View2 : BaseView<Presenter> {
        fun showClothApply(clothApply: ClothApplyBean)
        /**
         * applyState is the apply_state of the shown apply.
         */
        fun showCaptain(applyState: Int, captain: Capatin)
        fun showAddress(address: AddressBean)

        fun setAdapter(adapter: RecyclerView.Adapter<*>)
        fun setResultOk()
        fun openAddAddress()
    }

    interface Presenter : Consumer<Intent> {
        fun applyCloth(deliveryId: Int)
        fun loadDefaultAddress()
    }
}
