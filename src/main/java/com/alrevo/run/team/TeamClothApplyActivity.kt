/*
 * Screen that lists the team's cloth applications and lets the user file a new one against a
 * chosen shipping address. The lateinit presenter is set only through setPresenter, so that has to
 * happen before any click or result handler runs. Tapping apply asks the presenter for the default
 * address, and showAddress then opens a dialog to confirm it or pick another. Picking goes through
 * the address screens, whose results come back in onActivityResult. NetErrorController switches
 * between the error and content layouts.
 */
package com.alrevo.run.team

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.AddressBean
import com.alrevo.run.model.ClothApplyBean
import com.alrevo.run.model.Resp
import com.alrevo.run.team.contract.TeamClothApplyContract
import com.alrevo.run.team.presenter.ClothApplyPresenter
import com.alrevo.run.util.NetErrorController
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.widget.AddressChoiceDialog
import com.alrevo.run.widget.BottomSpacingItemDecoration
import kotlinx.android.synthetic.main.activity_cloth_apply_list.*

class TeamClothApplyActivity : BaseActivity(), TeamClothApplyContract.View2 {

    private lateinit var presenter: TeamClothApplyContract.Presenter
    private lateinit var loadFailureUtils: NetErrorController
    private var waitingForAddressManage = false

    // Last address shown in the dialog, kept so the dialog can reopen with it when the user backs
    // out of the address screens.
    private var selectedAddress: AddressBean? = null
    override fun openAddAddress() {

        // Uses the same request code as address management, so an address returned here takes the
        // same onActivityResult path.
        startActivityForResult(Intent(this, AddUpdateAddressActivity::class.java), TeamClothApplyActivity.getAddressRequestCode())


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cloth_apply_list)
        setupToolbar()

        StatusBarUtil.setLightStatusBarMode(this)
        // The presenter is not stored here; this field is filled by setPresenter.
        ClothApplyPresenter(this, api)
        initLoadFailureUtils()
        bindClickListeners()
    }


    private fun bindClickListeners() {
        tv_apply.setOnClickListener {
            presenter.loadDefaultAddress()
        }
        refresh.setOnClickListener {
            presenter.loadClothApply()
        }
    }


    private fun initLoadFailureUtils() {

        loadFailureUtils = NetErrorController(ll_net_error, ll_content)
    }

    // Each call adds another BottomSpacingItemDecoration(20) to the list.
    override fun setAdapter(adater: RecyclerView.Adapter<*>) {
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rlv_apply_list.layoutManager = layoutManager
        rlv_apply_list.addItemDecoration(BottomSpacingItemDecoration(20))

        rlv_apply_list.adapter = adater
    }

    override fun reloadClothApply() {
        presenter.loadClothApply()
    }

    override fun showAddress(addressBean: AddressBean) {
        selectedAddress = addressBean
        showAddressDialog(addressBean)
    }

    override fun showSubmitState(exist: Boolean) {
        // The apply button is shown only when exist is true.
        if (exist) tv_apply.visibility = View.VISIBLE else tv_apply.visibility = View.GONE
    }

    override fun showContent() {
        loadFailureUtils.showState(-1)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onWarning(code: Int, message: String) {
        showProgress(false, false)
    }
    companion object {
        /**
         * The two request codes let onActivityResult tell address results apart from results of
         * the application detail screen.
         */
        private const val addressRequestCode = 0x1001
        private const val applyRequestCode = 0x1002
        fun getAddressRequestCode() = addressRequestCode
    }

    fun showAddressDialog(addressBean: AddressBean) {
        // The first callback files the application with this address's id. The second opens
        // address management with REBACK_FLAG set to true.
        AddressChoiceDialog(this, addressBean, {
            presenter.applyCloth(addressBean.id)
        }, {
            waitingForAddressManage = true
            startActivityForResult(Intent(this, AddressManageActivity::class.java).putExtra(AddressManageActivity.REBACK_FLAG, true), TeamClothApplyActivity.getAddressRequestCode())
        }).show()

    }


    override fun onError2(code: Int, message: String) {
        showProgress(true, false)

    }

    // Codes 0 and 1 go straight to the error/content switcher. Any other code passes the response
    // to handleApiError.
    override fun onResponse2(code : Int, resp : Resp<*>?) {

        when (code) {
            0 -> loadFailureUtils.showState(0)
            1 -> loadFailureUtils.showState(1)
            else->handleApiError(resp)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // On RESULT_OK with a "first_value" extra, the returned address replaces selectedAddress
        // and the dialog reopens. If the screen is cancelled, the dialog reopens with the previous
        // address, if there is one.
        if (requestCode == TeamClothApplyActivity.getAddressRequestCode()) {
            if (resultCode == Activity.RESULT_OK) {
                if ((data == null)) {
                    // A successful address result must carry an Intent. Without one, this throws.
                    throw  NullPointerException()
                }
                if (data.hasExtra("first_value")) {
                    selectedAddress = data.getParcelableExtra("first_value")

                    // Throws if the extra reads back as null.
                    showAddressDialog(selectedAddress!!)
                }
            } else if (selectedAddress != null) {
                showAddressDialog(selectedAddress!!)
            }
        } else if (requestCode == applyRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // The list reloads only when the detail screen reports RESULT_OK.
                presenter.loadClothApply()
            }

        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun showClothApply(bean: ClothApplyBean) {
        // The bean travels under "first_value", the same key the address screens use when they
        // return their result.
        startActivityForResult(Intent(this, TeamClothApplingActivity::class.java).putExtra("first_value", bean), applyRequestCode)

    }

    override fun setPresenter(t: TeamClothApplyContract.Presenter) {
        presenter = t
    }
}
