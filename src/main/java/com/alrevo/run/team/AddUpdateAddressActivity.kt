/*
 * Edits an existing address or creates a new one, while a presenter handles validation, change
 * detection, saving and deleting. The presenter calls back into this screen's show methods.
 * showNewAddress and showEditAddress fill the form. showAddressAdded, showAddressUpdated and
 * showAddressDeleted close the screen. Save, back and delete each build an AddressBean from the
 * text fields and the shared region fields, then hand it to the presenter. On success the screen
 * sets a result carrying the bean under first_value, shows a toast and finishes 800 ms later.
 */
package com.alrevo.run.team

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.AddressBean
import com.alrevo.run.model.Resp
import com.alrevo.run.team.contract.TeamAddressContract
import com.alrevo.run.team.presenter.AddressPresenterImpl
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.widget.CityPickerDialog
import kotlinx.android.synthetic.main.activity_address_edit.*

class AddUpdateAddressActivity : BaseActivity(), TeamAddressContract.View2 {
    // province, city, district and adcode hold the current region. The picker callback and
    // showEditAddress write them, and every AddressBean built here reads them.
    var province:String=""
    var city:String=""
    var district:String=""
    var adcode:Int=0
    // Built in setupPicker during onCreate. Its callback writes the region fields and the area
    // label.
    private lateinit var pvOptions:CityPickerDialog
    // Assigned only in setPresenter, so any click or back press before that call would read an
    // uninitialized lateinit and throw.
    private lateinit var presenter: TeamAddressContract.Presenter

    fun onDeleteClick() {
        showDeleteDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_edit)
        StatusBarUtil.setLightStatusBarMode(this)
        setupToolbar()
        // initPresenter also builds the picker, so tv_address_select gets its listener there
        // rather than in bindListeners.
        initPresenter()
        bindListeners()
    }

    private fun bindListeners() {
        tv_apply.setOnClickListener {
            // The button stays disabled until a save outcome arrives, so repeated taps cannot send
            // several saves. The invalid and unchanged branches, onResponse2 and the added/updated
            // callbacks turn it back on.
            tv_apply.isClickable = false
            // The argument order follows the AddressBean constructor. onBackPressed builds the
            // bean the same way, so the two must change together.
            val address = AddressBean(
                et_address_area.text.toString().trim(),
                city,
                -1,
                sb_set_default.isChecked,
                et_address_phone.text.toString().trim(),
                province,
                et_address_username.text.toString().trim(),
                adcode,
                district
            )
            if (presenter.isAddressValid(address)) {

                // When isAddressChanged returns false, no save request is sent. The screen just
                // reports success and closes after 800 ms.
                if (!presenter.isAddressChanged(address)) {
                    showMessageToast("保存成功")
                    CommonUtils.runOnMainDelayed(800L) { finish() }
                    tv_apply.isClickable = true
                } else {
                    presenter.saveAddress(address)
                }

            } else {
                // For an invalid address, no toast is shown here; only the button is re-enabled.
                tv_apply.isClickable = true
            }

        }
        tv_delete.setOnClickListener { onDeleteClick() }
    }

    override fun onBackPressed() {
        val address = AddressBean(
            et_address_area.text.toString().trim(),
            city,
            -1,
            sb_set_default.isChecked,
            et_address_phone.text.toString().trim(),
            province,
            et_address_username.text.toString().trim(),
            adcode,
            district
        )
        // Back only prompts when isAddressChanged is true. Otherwise it leaves immediately
        // without saving.
        if (presenter.isAddressChanged(address)) {
            confirmSave(address)
        } else {
            super.onBackPressed()
        }

    }

    // Only code 0 becomes a toast; other codes show nothing and leave the button as it is.
    override fun onError2(code: Int, message: String) {
        if (code == 0) {
            showMessageToast(message)
        }
    }

    // handleApiError comes from BaseActivity. After it runs, the apply button is re-enabled
    // whatever the response held.
    override fun onResponse2(code: Int, resp: Resp<*>?) {
        handleApiError(resp)
        tv_apply.isClickable = true
    }

    override fun onWarning(code: Int, message: String) {
    }

    // Prefills the name and phone from the stored user and hides delete, since a new address has
    // nothing to remove. With no stored user the form stays blank. The region fields stay empty
    // until the picker sets them.
    override fun showNewAddress(show: Boolean) {
        PreferenceManager.getUser()?.let {
            if (show) tv_apply.text = "保存并使用"
            et_address_username.setText(it.nick_name)
            et_address_phone.setText(it.phone)
            tv_delete.visibility = View.GONE
            if (!TextUtils.isEmpty(PreferenceManager.getAdcode())) adcode = PreferenceManager.getAdcode().toInt()

        }
    }

    // Copies the bean's region into the fields, so an unchanged resave keeps it. Delete is shown
    // because an existing address can be removed.
    override fun showEditAddress(show: Boolean, addressBean: AddressBean) {
        if (show)tv_apply.text = "保存并使用"
        province = addressBean.province
        city =  addressBean.city
        district = addressBean.district
        adcode = addressBean.adcode
        sb_set_default.isChecked = addressBean.isDefault
        tv_delete.visibility = View.VISIBLE
        et_address_area.setText(addressBean.addressPost)
        et_address_username.setText(addressBean.userName)
        et_address_phone.setText(addressBean.phoneNumber)
        showArea(addressBean.province, addressBean.city, addressBean.district)
    }

    // show picks the result code. With 4097, AddressManageActivity forwards the bean to its own
    // caller and closes. With RESULT_OK, it reloads its list.
    override fun showAddressAdded(show: Boolean, addressBean: AddressBean) {
        showMessageToast("保存成功")
        val intent = Intent()
        intent.putExtra("first_value", addressBean)
        if (show) {
            setResult(4097, intent)
        } else {
            setResult(Activity.RESULT_OK, intent)
        }
        // finish runs 800 ms later on the main thread, after the toast has appeared.
        CommonUtils.runOnMainDelayed(800L) { finish() }
        tv_apply.isClickable = true
    }

    // Same result handling as showAddressAdded, for an address that already existed.
    override fun showAddressUpdated(show: Boolean, addressBean: AddressBean) {
        showMessageToast("保存成功")
        val intent = Intent()
        intent.putExtra("first_value", addressBean)

        if (show) {
            setResult(4097, intent)
        } else {
            setResult(Activity.RESULT_OK, intent)
        }
        CommonUtils.runOnMainDelayed(800L) { finish() }
        tv_apply.isClickable = true
    }

    private fun initPresenter() {
        // The new presenter instance is not kept here; the presenter field is filled only through
        // setPresenter.
        AddressPresenterImpl(this, api)
        setupPicker()
    }

    override fun setPresenter(presenter: TeamAddressContract.Presenter) {
        this.presenter = presenter
        // accept gets the launch intent. From AddressManageActivity that intent always carries
        // comeback_front, and carries first_value only when editing.
        this.presenter.accept(intent)
    }

    private fun setupPicker() {

        //选项选择器
        pvOptions = CityPickerDialog(this,false){options1:String?, options2:String?, options3:String?, code1:Int?, code2:Int?,
                                                 code3:Int? ,adcode:Int? ->
            if (options1 == null) {
                // With nothing picked, only the label falls back to the stored province, city and
                // district. The region fields keep their previous values.
                showArea(
                    PreferenceManager.getProvince(),
                    PreferenceManager.getCity(),
                    PreferenceManager.getDistrict()
                )
            } else if (options2 == null) {
                // On a partial pick, the levels that were not picked are cleared, and the label
                // shows them as blank.
                province = options1.toString()
                city = ""
                district = ""
                this.adcode = 0
                showArea(options1, "", "")
            } else if (options3 == null) {
                province = options1.toString()
                city = options2.toString()
                district = ""
                this.adcode = 0
                showArea(options1, options2, "")
            } else {
                province = options1.toString()
                city = options2.toString()
                district = options3.toString()
                // adcode takes the picker's code only on a full three-level pick. It throws if the picker
                // returns a null code there.
                this.adcode = adcode!!
                showArea(options1, options2, options3)
            }
        }
        pvOptions.setTitle("请选择所在地区")
        tv_address_select.setOnClickListener {
            // Preselects the current region in the dialog, then opens it 300 ms later.
            pvOptions.selectRegions(province,city,district)
            CommonUtils.runOnMainDelayed(300){ pvOptions.show()}
        }

    }

    private fun showArea(province: String, city: String, district: String) {
        // The levels are joined with single spaces, so ("A", "B", "") shows "A B ".
        tv_address_area.setText("$province $city $district")
    }

    // "不保存" finishes without saving. "保存" validates first, so an invalid bean leaves the screen
    // open with the dialog closed.
    private fun confirmSave(addressBean: AddressBean) {
        showConfirmDialog("是否保存本次编辑结果",
            "不保存",
            "保存",
            View.OnClickListener {
                alertDialog?.dismiss()
                finish()
            },
            View.OnClickListener {
                alertDialog?.dismiss()
                if (presenter.isAddressValid(addressBean)) {
                    presenter.saveAddress(addressBean)
                }
            })
    }

    private fun showDeleteDialog() {
        showConfirmDialog("是否删除本条地址?",
            "是",
            "否",
            View.OnClickListener {
                alertDialog?.dismiss()
                // The first button triggers presenter.deleteAddress. The second only dismisses the
                // dialog.
                presenter.deleteAddress()
            },
            View.OnClickListener { alertDialog?.dismiss() })
    }

    override fun showAddressDeleted() {
        showMessageToast("删除成功")
        // The result reuses the launch intent. AddressManageActivity sees RESULT_OK and reloads
        // its list.
        setResult(Activity.RESULT_OK, intent)
        CommonUtils.runOnMainDelayed(800L) { finish() }
    }

}
