package com.alrevo.run.team.contract

import android.content.Intent
import android.support.v7.widget.RecyclerView
import com.alrevo.run.callback.BaseView
import com.alrevo.run.model.AddressBean
import com.alrevo.run.model.ClothApplyBean
import com.alrevo.run.presenter.Consumer

interface TeamClothApplyContract {
    /**
     * The view is handed its RecyclerView adapter and gets the submit outcome only as a Boolean.
     */
    interface View2 : BaseView<Presenter> {
        fun showClothApply(clothApply: ClothApplyBean)
        fun showAddress(address: AddressBean)
        fun showSubmitState(success: Boolean)
        fun markTeamRequired()
        fun isLoggedIn()
        fun setAdapter(adapter: RecyclerView.Adapter<*>)
        fun adjustFontScale()
    }

    /**
     * Also a Consumer of Intent, alongside the load, select and submit calls.
     */
    interface Presenter : Consumer<Intent> {
        fun loadClothApply()

        fun selectCloth(position: Int)

        fun submitClothApply()


    }
}
