/*
 * Lists the user's smart shoe devices and passes screen events to a DeviceContract presenter.
 * onCreate builds a DevicePresenter from this view and the IoT shoes service, then calls onIntent.
 * That call needs the presenter to have arrived through onSuccess by then. The presenter answers
 * through view callbacks: setAdapter fills the list, showDevices switches between the empty layout
 * and the content layout, and onBleStateChecked toggles the no-Bluetooth banner. Dialog buttons
 * let the user reconnect or go to the add screen. Returning from the system Bluetooth prompt
 * triggers a new Bluetooth check.
 */
package com.alrevo.run.iot

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.alrevo.run.MainIndexActivity
import com.alrevo.run.R
import com.alrevo.run.adapter.ShoeDeviceAdapter
import com.alrevo.run.api.IoTShoesService
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.iot.contract.DeviceContract
import com.alrevo.run.iot.model.WMBleDevice
import com.alrevo.run.iot.presenter.DevicePresenter
import com.alrevo.run.model.Resp
import com.alrevo.run.util.NetErrorController
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.widget.BottomSpacingItemDecoration
import com.alrevo.run.widget.MessageDialog
import com.alrevo.run.widget.SubmitProgressDialog

class IotMineShoesListActivity : BaseActivity(), DeviceContract.View2 {

    private var recyclerView: RecyclerView? = null
    private var presenter: DeviceContract.Presenter? = null
    private var toolbar: Toolbar? = null
    private var loadingDialog: SubmitProgressDialog? = null
    private var addButton: TextView? = null
    /**
     * Assigned in onCreate before onIntent, so callbacks that come from onIntent or later can use
     * it.
     */
    private lateinit var loadFailureUtils: NetErrorController
    /**
     * Both fields are replaced on each showTwoButtonDialog call, and the button handlers dismiss
     * whichever dialog is current.
     */
    private var dialogBuilder: MessageDialog.Builder? = null
    private var dialog: MessageDialog? = null

    override fun setAdapter(mAdapter: ShoeDeviceAdapter) {
        val linearLayoutManager = LinearLayoutManager(this,  LinearLayoutManager.VERTICAL, false)
        recyclerView!!.layoutManager = linearLayoutManager
        recyclerView!!.addItemDecoration(BottomSpacingItemDecoration(20))
        recyclerView!!.adapter = mAdapter
    }

    override fun onSuccess(presenter: DeviceContract.Presenter) {
        this.presenter = presenter
    }

    /**
     * Works as a pair with showMessage: this shows the loading dialog with the given text, and
     * showMessage with code 1 dismisses it, while other codes are ignored.
     */
    override fun onToast(code: Int, message: String) {
        loadingDialog!!.setMessage(message)
        loadingDialog!!.show()
    }

    override fun showMessage(code: Int, message: String) {
        when (code) {
            1 -> {
                loadingDialog!!.dismiss()
            }
        }
    }

    /**
     * Code 0 hands the response to the base class error handling, and code 1 switches the error
     * controller to state 0. Later, showDevices resets it with state -1.
     */
    override fun onResponse3(code: Int, response: Resp<*>) {
        when (code) {
            0 -> {
                handleApiError(response)
            }
            1 -> {
                loadFailureUtils.showState(0)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_shoes_index)
        initViews()
        bindClickListeners()
        val deviceView: DeviceContract.View2 = this
        val service: IoTShoesService = api.iotShoesService()
        DevicePresenter(deviceView, service)
        loadFailureUtils = NetErrorController(
                findViewById<LinearLayout>(R.id.ll_net_error) as View,
                findViewById<LinearLayout>(R.id.ll_content) as View
        )
        // Uses presenter!!, so it throws unless onSuccess has already stored the presenter.
        presenter!!.onIntent(intent)
    }

    override fun showDeviceDetail(wmBleDevice: WMBleDevice) {
        val intent = Intent(this, IotShoesDataInfoActivity::class.java).apply {
            putExtra("device", wmBleDevice)
        }
        startActivity(intent)
    }

    override fun onDeviceDisconnected(wmBleDevic: WMBleDevice) {
        // Returns early so that no dialog is shown for a destroyed activity.
        if (isDestroyed) return
        // The first text and listener go to the positive button and only dismiss the dialog. The
        // second pair goes to the negative button, which dismisses the dialog and then asks the
        // presenter to reconnect.
        showTwoButtonDialog(
                "连接失败，请开启蓝牙权限后晃动跑鞋，并尽可能使手机靠近智能芯片。",
                "取消", "重新连接", View.OnClickListener {
            dialog?.dismiss()
        }, View.OnClickListener {
            dialog?.dismiss()
            presenter?.connectDevice()
        })
    }

    override fun onBleDisabled() {
        startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_CODE_ENABLE_BLUETOOTH)
    }

    override fun onBleStateChecked(enabled: Boolean) {
        if (!enabled) {
            findViewById<RelativeLayout>(R.id.ll_no_ble).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.ll_no_ble).visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // The check runs again whatever resultCode is, so both an accepted and a refused
            // prompt lead to a fresh state check.
            REQUEST_CODE_ENABLE_BLUETOOTH -> presenter!!.checkBleState()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
    override fun onResume() {
        // Runs on every resume, including the first one after onCreate and each return from the
        // add or detail screens.
        presenter?.refreshDevices()
        super.onResume()
    }

    override fun showDevices(hasShoes: Boolean) {
        loadFailureUtils.showState(-1)
        if (hasShoes) {
            findViewById<LinearLayout>(R.id.ll_no_shoes).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_content).visibility = View.VISIBLE
            // Bluetooth state is checked only when at least one shoe is listed.
            presenter!!.checkBleState()
        } else {
            findViewById<LinearLayout>(R.id.ll_no_shoes).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_content).visibility = View.GONE
        }
    }

    override fun onDeviceUnavailable() {
        showTwoButtonDialog("该跑鞋已被其他账号绑定，如需继续使用，请重新绑定吧～",
                "取消", "去绑定", View.OnClickListener {
            dialog?.dismiss()
        }, View.OnClickListener {
            dialog?.dismiss()
            // As with both add buttons, allowRefresh is called before opening the add screen,
            // ahead of the refreshDevices call in onResume when the user comes back.
            presenter?.allowRefresh()
            startActivity(Intent(this, IotAddSearchActivity::class.java))
        })
    }

    private fun showTwoButtonDialog(message: String,
                                   positiveText: String, negativeText: String?,
                                   posi: View.OnClickListener,
                                   nega: View.OnClickListener) {
        // A new non-cancelable dialog is built each time, so neither touching outside nor pressing
        // back closes it, and only its two buttons can.
        dialogBuilder = MessageDialog.Builder(this)
        dialog = dialogBuilder!!.setMessage(message)
                .setPositiveButton(positiveText, posi)
                .setNegativeButton(negativeText, nega)
                .buildTwoButtonDialog()
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        dialog?.show()
    }

    override fun onBleUnavailable() {

    }

    private fun bindClickListeners() {
        // The toolbar button and the empty-state link do the same thing: allow a refresh, then
        // open the add screen.
        addButton!!.setOnClickListener {
            presenter?.allowRefresh()
            startActivity(Intent(this, IotAddSearchActivity::class.java)) }
        findViewById<TextView>(R.id.tv_add_shoe)!!.setOnClickListener {
            presenter?.allowRefresh()
            startActivity(Intent(this, IotAddSearchActivity::class.java)) }
        findViewById<TextView>(R.id.tv_setting_ble).setOnClickListener { presenter!!.ensureBleReady() }
        findViewById<TextView>(R.id.refresh).setOnClickListener {
            // The manual refresh calls allowRefresh first and then refreshDevices, the same order
            // the add flow relies on before onResume refreshes.
            presenter!!.allowRefresh()
            presenter!!.refreshDevices() }
        findViewById<ImageView>(R.id.iv_to_buy).setOnClickListener {
            // TextUtils.isEmpty treats both null and "" as empty. In that case a toast is shown
            // instead of opening the buy page in MainIndexActivity.
            if (!TextUtils.isEmpty(PreferenceManager.getRouter().run_shoe_buy_url)) {
                val intent = Intent(this, MainIndexActivity::class.java)
                intent.putExtra("web_extra", PreferenceManager.getRouter().run_shoe_buy_url)
                startActivity(intent)
            } else {
                showMessageToast("暂未开售")
            }
        }
    }

    private fun initViews() {
        setupToolbar()
        recyclerView = findViewById<View>(R.id.rv) as RecyclerView
        toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        addButton = findViewById<View>(R.id.rightBtn) as TextView
        addButton!!.setBackgroundResource(R.drawable.tianjiapaoxie_add_icon)
        StatusBarUtil.setLightStatusBarMode(this)
        loadingDialog = SubmitProgressDialog(this)
        loadingDialog!!.setDismissable(true)
        val view = findViewById<TextView>(R.id.tv_to_buy)
        val paint = view.paint
        // Assigning the flags replaces any other paint flags, leaving only the underline on the
        // buy link text.
        paint.flags = Paint.UNDERLINE_TEXT_FLAG
    }

    companion object {
        /**
         * Matched in onActivityResult to recognise the return from the Bluetooth enable prompt.
         */
        private const val REQUEST_CODE_ENABLE_BLUETOOTH = 257
    }
}
