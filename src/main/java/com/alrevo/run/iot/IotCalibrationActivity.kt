/*
 * Runs a static calibration screen. Tapping the calibration button asks the BLE presenter to
 * connect, and the presenter reports back through this view's callbacks. onToast and showMessage
 * switch the progress indicator on and off. onConnectResult turns the result code into a toast,
 * and for any failure code it does not list it also saves a status change on the stored device.
 * The presenter reference is set only in onSuccess, so the click handler depends on that callback
 * having run first.
 */
package com.alrevo.run.iot

import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.base.dialog.ToastDialog
import com.alrevo.run.iot.contract.BleConnectContract
import com.alrevo.run.iot.presenter.BleConnectPresenterImpl
import com.alrevo.run.model.Resp
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil

class IotCalibrationActivity : BaseActivity(), BleConnectContract.BleConnectView {

    /**
     * Set only in onSuccess, whose presenter!! throws if a null presenter is passed.
     */
    private lateinit var mPresenter: BleConnectContract.BleConnectPresenter
    private lateinit var calibrationHelper: ToastDialog

    override fun onSuccess(presenter: BleConnectContract.BleConnectPresenter?) {
        this.mPresenter = presenter!!
    }

    override fun onToast(code: Int, message: String?) {
        showProgress(true, true)
    }

    /**
     * On failure, codes 2 to 5 each pick their own toast. Any other failure code, such as 1 or 6,
     * falls through to the else branch.
     */
    override fun onConnectResult(success: Boolean, code: Int) {
        if (!success) {
            when (code) {
                2 -> {
                    showMessageToast("芯片放反了")
                }
                3 -> {
                    showMessageToast("芯片移动了")
                }
                4 -> {
                    showMessageToast("芯片放置倾斜过大")
                }
                5 -> {
                    showMessageToast("芯片校准失败")
                }
                else -> {
                    val device = PreferenceManager.bleDevice
                    // Only a stored device with a non-empty chip_id is rewritten, so a saved
                    // record without a chip id keeps its old status.
                    if (!TextUtils.isEmpty(device.chip_id)){
                        // mark the saved device as disconnected
                        device.status = 4112
                        PreferenceManager.bleDevice = device
                    }

                    showMessageToast("芯片已断开")
                }
            }
        } else {
            showMessageToast("标定成功")
        }
    }

    override fun showMessage(s: Int, message: String?) {
        showProgress(false, true)
    }

    override fun onResponse3(code: Int, response: Resp<*>?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_static_calibration)
        setupToolbar()
        StatusBarUtil.setLightStatusBarMode(this)
        //创建M层与P层连接
        BleConnectPresenterImpl(this)
        initDialog()
        initListeners()
    }

    private fun initDialog() {
        calibrationHelper = ToastDialog(this)
    }

    private fun initListeners() {
        findViewById<TextView>(R.id.tv_calibration).setOnClickListener { mPresenter.connect() }
    }
}
