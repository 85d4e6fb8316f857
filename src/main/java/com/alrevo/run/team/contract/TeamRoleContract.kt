/*
 * Pairs an address list view with a presenter that loads addresses and starts adding one; the view
 * opens add or edit with a selectMode flag, returns a chosen AddressBean and takes its adapter.
 */
package com.alrevo.run.team.contract

import android.content.Intent
import android.support.v7.widget.RecyclerView
import com.alrevo.run.callback.BaseView
import com.alrevo.run.model.AddressBean
import com.alrevo.run.presenter.Consumer

interface TeamRoleContract {

    interface View2 : BaseView<Presenter> {

        fun openEditAddress(selectMode: Boolean, address: AddressBean)

        fun openAddAddress(selectMode: Boolean)

        fun returnAddress(address: AddressBean)

        fun setAdapter(adapter: RecyclerView.Adapter<*>)

    }

    interface Presenter : Consumer<Intent> {

        fun loadAddresses()

        fun addAddress()
    }
}
