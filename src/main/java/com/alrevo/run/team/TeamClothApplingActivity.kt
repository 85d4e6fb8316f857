/*
 * Shows a team's uniform application for one month and lets the captain apply after confirming a
 * delivery address. A presenter drives the screen: it receives the launching intent in
 * setPresenter and calls back through showClothApply, showCaptain, showAddress and the warning and
 * error hooks. Tapping apply asks it for the default address. The address dialog then either
 * submits applyCloth with that address id or opens address management, whose result reopens the
 * dialog through onActivityResult.
 */
package com.alrevo.run.team

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.View

import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.base.app.BaseApplication
import com.alrevo.run.model.AddressBean
import com.alrevo.run.model.Capatin
import com.alrevo.run.model.ClothApplyBean
import com.alrevo.run.model.Resp
import com.alrevo.run.team.contract.TeamCaptainContract
import com.alrevo.run.team.presenter.ClothApplyPresenterImpl
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.widget.AddressChoiceDialog
import com.alrevo.run.widget.FullyLinearLayoutManager
import kotlinx.android.synthetic.main.activity_appling_cloth.*

class TeamClothApplingActivity : BaseActivity(), TeamCaptainContract.View2 {


    override fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        rlv_apply_list.layoutManager = FullyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rlv_apply_list.adapter = adapter
    }



    override fun onError2(code: Int, message: String) {
        showProgress(true, false)
    }


    // mPresenter is lateinit and set only here, so a tap on tv_apply before this runs would throw.
    override fun setPresenter(t: TeamCaptainContract.Presenter) {
        this.mPresenter = t
        mPresenter.accept(intent)
    }

    override fun onResponse2(code: Int, resp: Resp<*>?) {
        handleApiError(resp)
    }

    // Every warning calls showProgress(false, false); only code 1 also shows the message as a
    // toast.
    override fun onWarning(code: Int, message: String) {
        showProgress(false, false)
        if (code == 1) {
            showMessageToast(message)
        }
    }

    private lateinit var mPresenter: TeamCaptainContract.Presenter

    // Last address offered in the dialog, kept so the dialog can be restored when address
    // management returns without RESULT_OK.
    private var address: AddressBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_appling_cloth)
        StatusBarUtil.setLightStatusBarMode(this)
        setupToolbar()
        initPresenter()
        setupApplyClick()
    }

    override fun onResume() {
        super.onResume()
    }

    private fun setupApplyClick() {
        tv_apply.setOnClickListener { mPresenter.loadDefaultAddress() }
    }

    private fun initPresenter() {
        // The created presenter is not kept here; the activity gets it only through setPresenter.
        ClothApplyPresenterImpl(this, api)
        sv_content.scrollTo(0, 0)
    }

    override fun setResultOk() {
        setResult(Activity.RESULT_OK)
    }

    override fun showClothApply(bean: ClothApplyBean) {
        // apply_state 0, 1 and 2 pick the status text, colour and layout; any other value leaves
        // them as the layout defines, while the totals below are still filled.
        when {
            bean.apply_state == 0 -> {
                tv_status.text = "申领中"
                tv_status.setTextColor(Color.parseColor("#7EC903"))
                showAppliedLayout()
            }
            bean.apply_state == 1 -> {
                tv_status.setTextColor(Color.parseColor("#C0C0C0"))
                tv_status.text = "已申领"
                showAppliedState()
            }
            bean.apply_state == 2 -> {
                tv_status.setTextColor(Color.parseColor("#FF6300"))
                tv_status.text = "待申领"
                showApplyButton()
            }
        }
        // formatCount wraps each number in an orange font tag that Html.fromHtml renders. Uniforms
        // of size "L" with couts 2 and "XL" with couts 3 give "L 2件 XL 3件 " with both numbers in
        // orange.
        tv_total.text = Html.fromHtml("总件数${formatCount(bean.apply_counts)}件")
        var size = ""
        for (u in bean.uniforms) {
            size += "${u.size} ${formatCount(u.couts)}件 "
        }

        txt_title.text = "${bean.month}月申领详情"
        tv_size.text = Html.fromHtml(size)
    }

    override fun showCaptain(code: Int, bean: Capatin) {
        // The avatar falls back to system_head both while it loads and when loading fails.
        Glide.with(BaseApplication.getCurrentActivity())
                .load(bean.avatar)
                .dontAnimate()
                .placeholder(R.drawable.system_head)
                .error(R.drawable.system_head)
                .into(civ_header)
        tv_apply_name.text = bean.nick_name
        tv_apply_phone.text = bean.phone
        tv_location.text = bean.address
        tv_date.text = bean.apply_time
        tv_express_desc.text = bean.logistic_company
        // Code 0 shows a fixed shipping status instead of the logistics number.
        if (code == 0) {
            tv_express.text = "发货中"
        } else {
            tv_express.text = bean.logistic_no

        }
    }


    private fun showApplyButton() {

        ll_applied.visibility = View.GONE
        tv_apply.visibility = View.VISIBLE
    }

    private fun showAppliedLayout() {

        ll_applied.visibility = View.VISIBLE
        tv_apply.visibility = View.GONE

    }

    private fun showAppliedState() {
        ll_applied.visibility = View.VISIBLE
        tv_apply.visibility = View.GONE
    }

    private fun formatCount(i: Int): String {
        return "<font color='#FF6300'>$i</font>"
    }

    override fun showAddress(addressBean: AddressBean) {
        address = addressBean
        showAddressDialog(addressBean)
    }

    // Confirm submits the id of the address the dialog was built with. The other action opens
    // AddressManageActivity in return mode under REQUEST_ADDRESS.
    private fun showAddressDialog(addressBean: AddressBean) {
        AddressChoiceDialog(this,
                addressBean,
                { mPresenter.applyCloth(addressBean.id) },
                {
                    waitingForAddress = true
                    startActivityForResult(Intent(this, AddressManageActivity::class.java).putExtra(AddressManageActivity.REBACK_FLAG, true), REQUEST_ADDRESS)
                }).show()
    }

    private var waitingForAddress: Boolean = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // RESULT_OK with a first_value extra replaces the stored address and reopens the dialog.
        // RESULT_OK without that extra leaves the dialog closed. Any other result reopens it with
        // the stored address if there is one.
        if (requestCode == REQUEST_ADDRESS) {
            if (resultCode == Activity.RESULT_OK) {
                if (data!!.hasExtra("first_value")) {
                    address = data.getParcelableExtra<AddressBean>("first_value")
                    showAddressDialog(address!!)
                }
            } else if (address != null) {
                showAddressDialog(address!!)
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    // Uses the same request code as address management, so its result goes through the same branch
    // of onActivityResult.
    override fun openAddAddress() {
        val intent = Intent(this, AddUpdateAddressActivity::class.java)
        startActivityForResult(intent, REQUEST_ADDRESS)
    }

    companion object {
        val REQUEST_ADDRESS = 0x1001
    }


}
