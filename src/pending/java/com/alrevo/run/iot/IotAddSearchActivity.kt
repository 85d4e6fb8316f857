package com.alrevo.run.iot

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.support.v4.app.ActivityCompat
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.alrevo.run.MainIndexActivity
import com.alrevo.run.R
import com.alrevo.run.adapter.BluetoothDeviceAdapter
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.base.dialog.ResultDialog
import com.alrevo.run.iot.contract.ScanContract
import com.alrevo.run.iot.model.WMBleDevice
import com.alrevo.run.iot.presenter.ScanPresenter
import com.alrevo.run.model.Resp
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.widget.BottomSpacingItemDecoration
import com.alrevo.run.widget.FullyLinearLayoutManager
import com.alrevo.run.widget.SubmitProgressDialog
import com.alrevo.run.widget.WaveView

class IotAddSearchActivity : BaseActivity(), View.OnClickListener, ScanContract.View2 {
    private lateinit var toolbar: Toolbar

    private lateinit var tvSearchAgain: TextView

    private lateinit var deviceList: RecyclerView

    private var loadingDialog: SubmitProgressDialog? = null

    private lateinit var bleNotOpenView: View
    private lateinit var searchingView: View
    private lateinit var tvBleSetting: TextView

    private var presenter: ScanContract.Presenter? = null
    private lateinit var tipHelper: ResultDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The request is asynchronous. Its answer arrives in onRequestPermissionsResult under
        // REQUEST_LOCATION_PERMISSION. Coarse location is what Android 6 and later require before
        // BLE scans return devices.
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), REQUEST_LOCATION_PERMISSION)

        setContentView(com.alrevo.run.R.layout.activity_iot_index)
        initViews()
        initListeners()
        ScanPresenter(this, api.iotService())
        StatusBarUtil.setLightStatusBarMode(this)
        // presenter is assigned only in setPresenter, so this !! throws unless the ScanPresenter
        // built just above has already called it.
        presenter!!.onIntent(intent)
    }

    private fun initListeners() {
        tvSearchAgain.setOnClickListener(this)
        tvBleSetting.setOnClickListener(this)
        findViewById<TextView>(com.alrevo.run.R.id.tv_cancel_search).setOnClickListener(this)
        findViewById<LinearLayout>(com.alrevo.run.R.id.ll_to_buy).setOnClickListener {
            // With no purchase URL configured, a toast is shown instead of opening the web page.
            if (!TextUtils.isEmpty(PreferenceManager.router.run_shoe_buy_url)) {
                val intent = Intent(this, MainIndexActivity::class.java)
                intent.putExtra("web_extra", PreferenceManager.router.run_shoe_buy_url)
                startActivity(intent)
            } else {
                showMessageToast("暂未开售")
            }
        }
    }

    private fun initViews() {
        setupToolbar()
        toolbar = findViewById(com.yancy.gallerypick.R.id.toolbar)
        tvSearchAgain = findViewById(R.id.tv_search_again)
        deviceList = findViewById(com.alrevo.run.R.id.rlv_list)
        bleNotOpenView = findViewById(com.alrevo.run.R.id.ll_ble_notopen)
        searchingView = findViewById(R.id.fl_search)
        tvBleSetting = findViewById(com.alrevo.run.R.id.tv_ble_setting)
        tipHelper = ResultDialog(this)
        findViewById<WaveView>(com.alrevo.run.R.id.wv_search).setDuration(4000)

        findViewById<WaveView>(com.alrevo.run.R.id.wv_search).setStyle(Paint.Style.STROKE)

        findViewById<WaveView>(com.alrevo.run.R.id.wv_search).setSpeed(400)

        findViewById<WaveView>(com.alrevo.run.R.id.wv_search).setColor(Color.parseColor("#DEDEDE"))

        findViewById<WaveView>(com.alrevo.run.R.id.wv_search).setInterpolator(AccelerateInterpolator(1.8f))

        val searchRestart = findViewById<TextView>(com.alrevo.run.R.id.search_restart)
        val paint = searchRestart.paint
//设置下划线
        paint.setFlags(Paint.UNDERLINE_TEXT_FLAG)
    }

    override fun onSuccess(presenter: ScanContract.Presenter) {
        this.presenter = presenter
    }

    override fun onResponse3(action: Int, result: Resp<*>?) {
        when (action) {
            0 -> if (result != null) {
                when (result.tips) {
                    // These three tips get a timed tip with the close icon and no further
                    // handling. Every other tip goes to the shared API error handling. A null
                    // result for action 0 is ignored.
                    139997, 139998, 139999 -> tipHelper.showResult(result.msg, 1500, com.alrevo.run.R.drawable.close_icon) {

                    }
                    else -> {
                        handleApiError(result)
                    }
                }
            }
            else -> {
                handleApiError(result)
            }
        }
    }

    /**
     * This attaches the adapter that the presenter supplies, with 20 spacing below each item.
     */
    override fun setDeviceAdapter(adapter: BluetoothDeviceAdapter) {
        val linearLayoutManager = FullyLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        deviceList.layoutManager = linearLayoutManager
        deviceList.addItemDecoration(BottomSpacingItemDecoration(20))
        deviceList.adapter = adapter
    }

    override fun showBluetoothOff() {
        Toast.makeText(this, "蓝牙设备不可用", Toast.LENGTH_SHORT).show()
    }

    override fun showDevice(device: WMBleDevice) {
        tipHelper.showResult("恭喜你，绑定成功!", 1500, com.alrevo.run.R.drawable.true_icon) {

        }

        // The 1500 ms delay matches the tip's 1500 ms display time, so the screen changes only
        // after the success tip has had its time.
        Handler().postDelayed({
            // The status is set before saving and before putting the device into the intent, so
            // both the stored copy and the next screen carry it.
            device.status = 4114
            PreferenceManager.setBleDevice(device)
            val intent = Intent(this, IotShoesDataInfoActivity::class.java)
            // The cast makes the call pick the Parcelable overload of putExtra.
            intent.putExtra("device", device as Parcelable)
            startActivity(intent)
            this.finish()
        }, 1500)

    }

    override fun showConnectError() {
        tipHelper.showResult("绑定失败，请将跑鞋靠近手机后重试!", 1500, com.alrevo.run.R.drawable.close_icon) {
        }

    }

    override fun onToast(type: Int, message: String) {
        when (type) {
            1 -> {
                // The dialog is created once and then reused. The message argument is ignored, and
                // types other than 1 do nothing.
                if (loadingDialog == null) {
                    loadingDialog = SubmitProgressDialog(this)
                    loadingDialog!!.setDismissable(false)
                    loadingDialog!!.setMessage("")
                }
                loadingDialog!!.show()
            }
        }
    }

    override fun showMessage(type: Int, message: String) {
        when (type) {
            // Dismissal happens only if onToast has already created the dialog.
            1 -> if (loadingDialog != null) {
                loadingDialog!!.dismiss()
            }
        }
    }

    override fun showSignalHint(lowerRssi: Int) {
        // The value is printed followed by a literal percent sign. Cancel only closes the dialog.
        // Retry closes it and starts a new scan.
        showAlertDialog("该跑鞋已被绑定，如需要重新绑定请将手机尽量靠近跑鞋并使该跑鞋的绑定信号大于$lowerRssi%", "取消", "重新搜索", View.OnClickListener {
            getAlertDialog()?.dismiss()
        }, View.OnClickListener {
            getAlertDialog()?.dismiss()
            presenter?.startScan()
        })
    }

    override fun showDeviceList() {
        // Cancel only closes the dialog. Retry closes it and starts a new scan.
        showAlertDialog("您附近有多双跑鞋，为了避免绑定错误，请将您要绑定的跑鞋尽量远离，使得手机蓝牙覆盖区域内只有您的跑鞋再进行绑定", "取消", "重新搜索", View.OnClickListener {
            getAlertDialog()?.dismiss()
        }, View.OnClickListener {
            getAlertDialog()?.dismiss()
            presenter?.startScan()
        })
    }

    override fun requestEnableBluetooth() {
        val bleIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        startActivityForResult(bleIntent, REQUEST_ENABLE_BLUETOOTH)
    }

    /**
     * The searching view and the Bluetooth-off view are never shown together.
     */
    override fun setBluetoothEnabled(searching: Boolean) {
        if (searching) {
            searchingView.visibility = View.VISIBLE
            bleNotOpenView.visibility = View.GONE
        } else {
            searchingView.visibility = View.GONE
            bleNotOpenView.visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View) {

        when (v.id) {
            R.id.tv_search_again -> presenter!!.startScan()
            com.alrevo.run.R.id.tv_ble_setting -> {
                presenter!!.restartBluetooth()
            }
            // This button starts a scan in both states. After a failed search, showSearchResult
            // relabels it as a restart.
            R.id.tv_cancel_search -> presenter!!.startScan()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The check runs again whatever the user chose in the system prompt, so a refusal leaves
        // Bluetooth reported as off.
        if (requestCode == REQUEST_ENABLE_BLUETOOTH) {
            presenter!!.checkBluetooth()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_LOCATION_PERMISSION -> {
                // Android delivers empty arrays when the permission request is interrupted.
                if (grantResults.size > 0) {
                    val grantResult = grantResults[0]
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onStop() {
        super.onStop()
        // Scanning stops whenever the screen is no longer visible.
        presenter!!.stopScan()
    }

    companion object {
        /**
         * The two request codes must stay distinct so each result reaches the right branch.
         */
        private const val REQUEST_ENABLE_BLUETOOTH = 0x101
        private const val REQUEST_LOCATION_PERMISSION = 0x100
    }

    /**
     * This is the scanning layout: the wave is animating, the status texts show the searching
     * wording, the device list is visible, and the restart and buy sections are hidden.
     */
    override fun showScanStarted(){
        findViewById<WaveView>(com.alrevo.run.R.id.wv_search).start()
        findViewById<LinearLayout>(com.alrevo.run.R.id.rl_search_status).visibility = View.VISIBLE
        findViewById<TextView>(com.alrevo.run.R.id.tv_search_warning).setText(R.string.txt_search_shoe)
        findViewById<TextView>(com.alrevo.run.R.id.tv_search_opt_warning).setText(R.string.txt_search_shoe_warning)
        findViewById<TextView>(com.alrevo.run.R.id.tv_cancel_search).setText(R.string.txt_search_cancel)
        findViewById<TextView>(com.alrevo.run.R.id.tv_cancel_search).setBackgroundResource(R.drawable.bg_ble_cancel)

        findViewById<LinearLayout>(com.alrevo.run.R.id.ll_shoes_restart).visibility = View.GONE

        findViewById<LinearLayout>(com.alrevo.run.R.id.ll_to_buy).visibility = View.GONE
        findViewById<NestedScrollView>(com.alrevo.run.R.id.rl_content_list).visibility = View.VISIBLE
    }

    /**
     * The wave stops in both outcomes. On success, the device list and restart section are shown.
     * On failure, the list is hidden, the failure wording and the buy entry appear, and the cancel
     * button becomes a restart button.
     */
    override fun showScanResult(result:Boolean) {
        findViewById<WaveView>(com.alrevo.run.R.id.wv_search).stop()
        if (result){
            findViewById<LinearLayout>(com.alrevo.run.R.id.rl_search_status).visibility = View.GONE
            findViewById<LinearLayout>(com.alrevo.run.R.id.ll_shoes_restart).visibility = View.VISIBLE
            findViewById<LinearLayout>(com.alrevo.run.R.id.ll_to_buy).visibility = View.GONE
            findViewById<NestedScrollView>(com.alrevo.run.R.id.rl_content_list).visibility = View.VISIBLE
        }else{
            findViewById<LinearLayout>(com.alrevo.run.R.id.rl_search_status).visibility = View.VISIBLE
            findViewById<TextView>(com.alrevo.run.R.id.tv_search_warning).setText(R.string.txt_search_shoe_result)
            findViewById<TextView>(com.alrevo.run.R.id.tv_search_opt_warning).setText(R.string.txt_search_shoe_result_warning)
            findViewById<TextView>(com.alrevo.run.R.id.tv_cancel_search).setText(R.string.txt_search_restart)
            findViewById<TextView>(com.alrevo.run.R.id.tv_cancel_search).setBackgroundResource(R.drawable.bg_ble_search)

            findViewById<LinearLayout>(com.alrevo.run.R.id.ll_shoes_restart).visibility = View.GONE
            findViewById<LinearLayout>(com.alrevo.run.R.id.ll_to_buy).visibility = View.VISIBLE
            findViewById<NestedScrollView>(com.alrevo.run.R.id.rl_content_list).visibility = View.GONE
        }
    }

}
