/*
 * Pairs the cloth apply view with a presenter that loads the apply, loads the default address and
 * applies by delivery id. The view takes its list adapter from outside, can be asked to reload,
 * and can open address entry.
 */
package com.alrevo.run.team.contract

import android.content.Intent
import android.support.v7.widget.RecyclerView
import com.alrevo.run.callback.BaseView
import com.alrevo.run.model.AddressBean
import com.alrevo.run.model.ClothApplyBean
import com.alrevo.run.presenter.Consumer

interface TeamClothApplyContract {
    interface View2 : BaseView<Presenter> {
        fun showClothApply(clothApply: ClothApplyBean)
        fun showAddress(address: AddressBean)
        /**
         * The outcome is a single Boolean, so no message or response reaches the view.
         */
        fun showSubmitState(success: Boolean)
        fun showContent()
        fun reloadClothApply()
        fun setAdapter(adapter: RecyclerView.Adapter<*>)
        fun openAddAddress()
    }

    /**
     * Also a Consumer of Intent, alongside the load and apply calls.
     */
    interface Presenter : Consumer<Intent> {
        fun loadClothApply()

        fun applyCloth(deliveryId: Int)

        fun loadDefaultAddress()


    }
}
