/*
 * Shows the address list through an adapter the presenter supplies, and opens
 * AddUpdateAddressActivity to add or edit entries. Both launches pass selectMode as comeback_front
 * under one request code; edits also pass the address as first_value. A returned result either
 * refreshes the list or hands the saved address back to this screen's caller as first_value with
 * RESULT_OK. returnAddress does the same hand-back directly for an address picked from the list.
 */
package com.alrevo.run.team

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.AddressBean
import com.alrevo.run.model.Resp
import com.alrevo.run.team.contract.TeamRoleContract
import com.alrevo.run.team.presenter.AddressManagePresenter
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.widget.BottomSpacingItemDecoration
import kotlinx.android.synthetic.main.activity_address_manager.*

class AddressManageActivity : BaseActivity(), TeamRoleContract.View2 {
    private lateinit var presenter: TeamRoleContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_manager)
        StatusBarUtil.setLightStatusBarMode(this)
        setupToolbar()
        initPresenter()
        bindListeners()
    }

    override fun openAddAddress(selectMode: Boolean) {
        startActivityForResult(
            Intent(
                this,
                AddUpdateAddressActivity::class.java
            ).putExtra("comeback_front", selectMode)
            , REQUEST_CODE
        )
    }

    // The caller receives the picked address under first_value, and this screen closes at once.
    override fun returnAddress(addressBean: AddressBean) {
        val intent = Intent()
        intent.putExtra("first_value", addressBean)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun bindListeners() {
        tv_add_address.setOnClickListener { presenter.addAddress() }
    }

    override fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        rlv_address_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rlv_address_list.addItemDecoration(BottomSpacingItemDecoration(20))
        rlv_address_list.adapter = adapter
    }

    // RESULT_OK from a save or delete reloads the list. Result code 4097 comes from
    // AddUpdateAddressActivity when its show flag is true; it forwards the saved bean and closes
    // this screen too.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                presenter.loadAddresses()
            }
            if (resultCode == 4097) {
                val intent = Intent()
                // data is non-null here because AddUpdateAddressActivity always sets an intent
                // holding first_value together with 4097.
                intent.putExtra("first_value", data!!.getParcelableExtra("first_value") as AddressBean)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResponse2(code: Int, resp: Resp<*>?) {

    }

    override fun onError2(code: Int, message: String) {
    }

    override fun onWarning(code: Int, message: String) {
    }

    override fun setPresenter(presenter: TeamRoleContract.Presenter) {
        this.presenter = presenter
        // accept gets the launch intent before any click can reach the presenter.
        presenter.accept(intent)
    }

    override fun openEditAddress(selectMode: Boolean, addressBean: AddressBean) {
        startActivityForResult(
            Intent(
                this,
                AddUpdateAddressActivity::class.java
            ).putExtra("first_value", addressBean).putExtra("comeback_front", selectMode)
            , REQUEST_CODE
        )
    }

    private fun initPresenter() {

        AddressManagePresenter(this, api)

    }

    companion object {
        /**
         * This is the same number, 4097, that AddUpdateAddressActivity uses as a result code.
         * onActivityResult checks the request code and the result code separately, so the two do
         * not clash.
         */
        private val REQUEST_CODE = 4097
        val REBACK_FLAG = "REBACK_FLAG"
    }
}
