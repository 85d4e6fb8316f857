/*
 * Runs the detail screen for one bound smart shoe. It shows the shoe's name, mileage, battery,
 * firmware version and last sync time, and offers sync, reconnect, rename, run records,
 * calibration, shoe detail and unbind. The activity builds a BleSyncPresenter but receives it only
 * through the onSuccess callback, and from then on forwards taps to it. The presenter answers
 * through the SyncContract.View2 methods, which redraw the views. A Nordic DFU progress listener
 * is registered from onResume to onPause, so firmware upgrade progress reaches the progress dialog
 * only while the screen is in front.
 */
package com.alrevo.run.iot

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.iot.contract.SyncContract
import com.alrevo.run.iot.model.IotSyncLastTimeBean
import com.alrevo.run.iot.model.WMBleDevice
import com.alrevo.run.iot.presenter.BleSyncPresenter
import com.alrevo.run.model.Resp
import com.alrevo.run.running.RunRecordsActivity
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.widget.MessageDialog
import com.alrevo.run.widget.ProgressDialog

import no.nordicsemi.android.dfu.DfuProgressListener
import no.nordicsemi.android.dfu.DfuServiceListenerHelper

/**
 * Acts as its own click listener for the name, data, shoe detail and connect-status rows, and as
 * the presenter's view.
 */
class IotShoesDataInfoActivity : BaseActivity(), View.OnClickListener, SyncContract.View2 {

    /**
     * Set only in onSuccess, and dereferenced with !! almost everywhere, so each caller relies on
     * that callback having already run.
     */
    private var presenter: SyncContract.Presenter? = null
    private var versionText: TextView? = null
    private var stepCountText: TextView? = null
    private var batteryText: TextView? = null
    private var batteryWarningText: TextView? = null
    private var deviceNameText: TextView? = null
    private var macText: TextView? = null
    private var lastSyncText: TextView? = null
    private var toolbar: Toolbar? = null
    private var syncButton: TextView? = null
    private var unbindLayout: View? = null
    private var deviceNameLayout: View? = null
    private var deviceDataLayout: View? = null
    private var shoeDetailLayout: View? = null
    private var connectStatusIcon: ImageView? = null
    private var versionTipText: TextView? = null

    /**
     * Every DFU callback reaches these two through safe calls, so when they are null those updates
     * change nothing.
     */
    private var upgradeProgressDialog: ProgressDialog? = null
    private var progressDialogHelper: ProgressDialog.Builder? = null
    /**
     * Filled from the normal_progress image in bindViews, and it must be set before any of the
     * show* styling methods run.
     */
    private lateinit var connectAnimation: AnimationDrawable
    /**
     * Turns the sync button one full turn per second with no repeat limit, until a sync outcome
     * callback calls end().
     */
    private var syncAnimator: ObjectAnimator? = null
    /**
     * Turns DFU service events into progress dialog text. On completion it also reconnects through
     * the presenter, and on error it dismisses the dialog without reconnecting.
     */
    private val dfuListener = object : DfuProgressListener {
        override fun onDeviceConnecting(deviceAddress: String) {
            progressDialogHelper?.setMessage("设备连接中...")
        }

        override fun onDeviceConnected(deviceAddress: String) {

        }

        override fun onDfuProcessStarting(deviceAddress: String) {
        }

        // From here until progress reaches 100, the dialog cannot be cancelled.
        override fun onDfuProcessStarted(deviceAddress: String) {
            progressDialogHelper?.setMessage("固件正在升级中...")
            progressDialogHelper?.setCancelable(false)
        }

        override fun onEnablingDfuMode(deviceAddress: String) {

        }

        // The percent is copied straight to the dialog, and only at exactly 100 does the dialog
        // become cancellable again with the success text.
        override fun onProgressChanged(deviceAddress: String, percent: Int, speed: Float, avgSpeed: Float, currentPart: Int, partsTotal: Int) {
            progressDialogHelper?.setProgress(percent)
            if (percent == 100) {
                progressDialogHelper?.setMessage("恭喜您升级成功...")
                progressDialogHelper?.setCancelable(true)
            }
        }

        override fun onFirmwareValidating(deviceAddress: String) {
            progressDialogHelper?.setMessage("正在烧写...")
        }

        override fun onDeviceDisconnecting(deviceAddress: String) {

        }

        override fun onDeviceDisconnected(deviceAddress: String) {

        }

        override fun onDfuCompleted(deviceAddress: String) {

            progressDialogHelper?.setMessage("恭喜您升级成功...")

            upgradeProgressDialog?.dismiss()
            // Asks the presenter to connect again with true, the same call the connect-status icon
            // makes.
            presenter!!.connect(true)

        }

        override fun onDfuAborted(deviceAddress: String) {
            CommonUtils.logMessage("iot updata abort", deviceAddress)
        }

        override fun onError(deviceAddress: String, error: Int, errorType: Int, message: String) {
            progressDialogHelper?.setMessage("升级失败...")
            upgradeProgressDialog?.dismiss()
        }
    }
    /**
     * Both fields are replaced on every showDialog call, so the dismiss listeners always act on
     * the most recently shown dialog.
     */
    private var dialogBuilder: MessageDialog.Builder? = null
    private var confirmDialog: MessageDialog? = null

    /**
     * bindViews runs before initSyncAnimator because the animator targets syncButton, which would
     * still be null in the other order.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_iot_shoesdatainfo)
        bindViews()
        initSyncAnimator()
        bindListeners()

        // The new presenter is not stored here; the field is filled when it calls back onSuccess.
        BleSyncPresenter(this, api.iotService())// 初始化
        StatusBarUtil.setLightStatusBarMode(this)
        // Hands the launching intent to the presenter, which is expected to answer through
        // showDevice and the other view callbacks.
        presenter!!.onIntent(intent)
    }

    /**
     * The lint warning is suppressed because the target is held in a nullable field that the check
     * cannot verify.
     */
    @SuppressLint("ObjectAnimatorBinding")
    private fun initSyncAnimator() {
        syncAnimator = ObjectAnimator.ofFloat(syncButton, "rotation", 0f, 359.0f)
        syncAnimator!!.repeatCount = ObjectAnimator.INFINITE
        syncAnimator!!.interpolator = LinearInterpolator()
        syncAnimator!!.duration = 1000
    }

    /**
     * Called after bindViews and the presenter setup, so all layout fields are already set.
     * setOnClickListener also makes each view clickable, which showUnbound later turns off.
     */
    private fun bindListeners() {
        unbindLayout!!.setOnClickListener {
            val device = presenter!!.currentDevice
            // State 2 is the same value that makes showDevice pick showUnbound. The two branches
            // differ only in their message and button text, and both unbind on the second
            // listener.
            if (device.state != 2) {
                showDialog(
                    "您将要解绑智能跑鞋？(解绑后使用手机计步,智能跑鞋会停止工作)",
                    "取消",
                    "解除绑定",
                    View.OnClickListener { confirmDialog!!.dismiss() },View.OnClickListener {
                    confirmDialog!!.dismiss()
                    presenter!!.unbindDevice()
                })

            } else {
                showDialog(
                    "是否确定删除跑鞋？删除后该跑鞋不会出现在您的跑鞋列表里，但如有需要可重新绑定～",
                    "取消",
                    "确定删除",
                    View.OnClickListener {
                        confirmDialog!!.dismiss()
                    },
                    View.OnClickListener { confirmDialog!!.dismiss()
                    presenter!!.unbindDevice()}
                )

            }
        }

        // The button stays unclickable until a sync outcome arrives through onSyncComplete,
        // showSyncFailed, onToast with code 0 or 2, or onResponse3. Each of these re-enables it
        // and ends the animation, which prevents a second sync from starting while one is running.
        syncButton!!.setOnClickListener {
            syncAnimator!!.start()
            syncButton!!.isClickable = false
            presenter!!.syncData()
        }

        // All three rows go through onClick below, dispatched by view id.
        deviceNameLayout!!.setOnClickListener(this)
        deviceDataLayout!!.setOnClickListener(this)
        shoeDetailLayout!!.setOnClickListener(this)

        findViewById<TextView>(R.id.iv_device_connect_status).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_device_mac).setOnClickListener {
            val device = presenter?.currentDevice
            // Calibration opens only when the status is 4114. showDevice uses the same value to
            // choose showConnected, which styles this row as openable.
            if (device != null && device.status == 4114) {
                val intent = Intent(this, IotCalibrationActivity::class.java)

                startActivity(intent)
            } else {
                showMessageToast("请连接跑鞋")
            }
        }
    }


    /**
     * setupToolbar runs before the toolbar lookup. Two views are found by raw numeric ids and kept
     * as nullable casts, while the rest use R.id names.
     */
    private fun bindViews() {
        setupToolbar()
        toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        versionText = findViewById<View>(R.id.tv_version_info) as TextView
        stepCountText = findViewById<View>(R.id.tv_total_step) as TextView
        batteryText = findViewById<View>(R.id.tv_set_battary) as TextView
        unbindLayout = findViewById<View>(R.id.ll_iot_unbind_device)
        batteryWarningText = findViewById<View>(R.id.tv_data_battary_warnning) as TextView?
        deviceNameText = findViewById<View>(R.id.tv_data_divice_name) as TextView
        macText = findViewById<View>(R.id.tv_iot_mac) as TextView
        syncButton = findViewById<View>(R.id.iv_sync) as TextView
        lastSyncText = findViewById<View>(R.id.tv_total_upadate_time) as TextView
        deviceNameLayout = findViewById<View>(R.id.rl_device_name)
        deviceDataLayout = findViewById<View>(R.id.rl_device_data)
        syncButton!!.setBackgroundResource(R.drawable.tongbu_icon)
        shoeDetailLayout = findViewById<View>(R.id.rl_read_shoe_detail)
        versionTipText = findViewById<View>(2131365511) as TextView?
        connectStatusIcon = findViewById<View>(2131363491) as ImageView?
        val normalProgress = findViewById<ImageView>(R.id.normal_progress)
        // The cast fails at once if the normal_progress image does not hold an AnimationDrawable.
        connectAnimation = normalProgress.drawable as AnimationDrawable
    }

    override fun showMessage(code: Int, msg: String) {}

    /**
     * A null or empty last_sync_time leaves the previous text in place, because TextUtils.isEmpty
     * covers both.
     */
    override fun showLastSyncTime(mInfo: IotSyncLastTimeBean) {
        if (!TextUtils.isEmpty(mInfo.last_sync_time)) {
            lastSyncText!!.text = "最近同步:" + mInfo.last_sync_time
        }

    }

    /**
     * Name and mileage are always written. Then state is checked before status, so state 1 with
     * status 4114 shows connected, while state 2 with status 4114 still shows unbound.
     */
    override fun showDevice(wmBleDevice: WMBleDevice) {
        deviceNameText!!.text = wmBleDevice.chip_name
        stepCountText!!.text = "已经跑了 " + wmBleDevice.mileage + " 公里"
        if (wmBleDevice.state != 2) {
            if (4114 == wmBleDevice.status) {
                showConnected()
            } else {
                showDisconnected()

            }

        } else {
            showUnbound()
        }


    }

    override fun onSyncComplete() {
        syncButton!!.isClickable = true
        showMessageToast("同步完成")
        syncAnimator!!.end()
    }

    override fun showSyncFailed() {
        syncButton!!.isClickable = true
        showMessageToast("同步失败")
        syncAnimator!!.end()
    }

    override fun showVersion(version: Int, build: Int) {
        versionText!!.text = "版本信息 vesion:$version build:$build"
    }

    /**
     * The warning shows for any value up to 1, negatives included. For example, 1 gives the
     * warning and the 20 image, 4 falls to the 80 image, and -1 shows the warning but also the 80
     * image.
     */
    override fun showBattery(battery: Int) {

        if (battery <= 1) {
            batteryWarningText!!.visibility = View.VISIBLE
        } else {
            batteryWarningText!!.visibility = View.GONE
        }
        // This starting value is always overwritten, because the when has an else branch.
        var batteryImg = R.drawable.dianliang_20

        when (battery) {
            0, 1 -> batteryImg = R.drawable.dianliang_20
            2 -> batteryImg = R.drawable.dianliang_40
            3 -> batteryImg = R.drawable.dianliang_60
            5 -> batteryImg = R.drawable.dianliang_100
            else -> batteryImg = R.drawable.dianliang_80
        }

        batteryText!!.setBackgroundResource(batteryImg)
    }

    /**
     * On success the stored device is reset to an empty WMBleDevice and the presenter is released
     * before the screen closes.
     */
    override fun onUnbindResult(success: Boolean) {
        if (success) {
            // 清理配置
            PreferenceManager.setBleDevice(WMBleDevice())
            presenter!!.release()
            showMessageToast("解除绑定成功")
            // The activity finishes 1500 ms after the success toast.
            CommonUtils.runDelayed(1500L) { finish() }

        } else {
            showMessageToast("解除绑定失败")
        }
    }

    /**
     * Starts the run records screen with the shoe's mac under the "mac_value" extra.
     */
    override fun openRunRecords(mac: String) {
        val intent = Intent(this, RunRecordsActivity::class.java)
        intent.putExtra("mac_value", mac)
        startActivity(intent)
    }

    /**
     * This is the in-progress look. It shows the animated connect flag, hides the connect icon,
     * and greys the same rows that showDisconnected greys.
     */
    override fun onSyncFailed() {
        // Unlike the sync outcome callbacks, this does not end syncAnimator or change syncButton
        // clickability.
        connectAnimation.start()
        val llConnectFlag = findViewById<LinearLayout>(R.id.ll_connect_flag)
        llConnectFlag.visibility = View.VISIBLE
        val ivConnect = findViewById<TextView>(R.id.iv_device_connect_status)
        ivConnect.visibility = View.GONE
        findViewById<TextView>(R.id.tv_device_mac_descriptiom).setTextColor(Color.parseColor("#cccccc"))
        findViewById<TextView>(R.id.tv_device_mac).setBackgroundResource(R.drawable.more_disabled_icon)
        findViewById<TextView>(R.id.tv_device_battery_descriptiom).setTextColor(Color.parseColor("#cccccc"))
        findViewById<TextView>(R.id.tv_iot_vesion_descriptiom).setTextColor(Color.parseColor("#cccccc"))
        findViewById<TextView>(R.id.tv_new_version_warnning).setBackgroundResource(R.drawable.more_disabled_icon)
        syncButton!!.setBackgroundResource(R.drawable.tongbu_disabled_icon)
    }

    override fun showSteps(steps: Int) {}

    /**
     * Hides the connect-status icon and the animated flag, then restores the dark text colour and
     * the openable arrows on the mac, battery and version rows.
     */
    override fun showConnected() {
        val ivConnect = findViewById<TextView>(R.id.iv_device_connect_status)
        ivConnect.visibility = View.GONE
        connectAnimation.stop()
        val llConnectFlag = findViewById<LinearLayout>(R.id.ll_connect_flag)
        llConnectFlag.visibility = View.GONE
        val ivConnect2 = findViewById<TextView>(R.id.iv_device_connect_status)
        ivConnect2.visibility = View.GONE

        findViewById<TextView>(R.id.tv_device_mac_descriptiom).setTextColor(Color.parseColor("#333333"))
        findViewById<TextView>(R.id.tv_device_mac).setBackgroundResource(R.drawable.icon_moreskip)
        findViewById<TextView>(R.id.tv_device_battery_descriptiom).setTextColor(Color.parseColor("#333333"))
        findViewById<TextView>(R.id.tv_iot_vesion_descriptiom).setTextColor(Color.parseColor("#333333"))
        findViewById<TextView>(R.id.tv_new_version_warnning).setBackgroundResource(R.drawable.icon_moreskip)
        syncButton!!.setBackgroundResource(R.drawable.tongbu_icon)
    }

    /**
     * Matches showConnected except that the connect-status icon stays visible and the rows are
     * greyed, so tapping the icon is the way to reconnect.
     */
    override fun showDisconnected() {
        val ivConnect = findViewById<TextView>(R.id.iv_device_connect_status)
        ivConnect.visibility = View.VISIBLE
        connectAnimation.stop()
        val llConnectFlag = findViewById<LinearLayout>(R.id.ll_connect_flag)
        llConnectFlag.visibility = View.GONE
        val ivConnect2 = findViewById<TextView>(R.id.iv_device_connect_status)
        ivConnect2.visibility = View.VISIBLE

        findViewById<TextView>(R.id.tv_device_mac_descriptiom).setTextColor(Color.parseColor("#cccccc"))
        findViewById<TextView>(R.id.tv_device_mac).setBackgroundResource(R.drawable.more_disabled_icon)
        findViewById<TextView>(R.id.tv_device_battery_descriptiom).setTextColor(Color.parseColor("#cccccc"))
        findViewById<TextView>(R.id.tv_iot_vesion_descriptiom).setTextColor(Color.parseColor("#cccccc"))
        findViewById<TextView>(R.id.tv_new_version_warnning).setBackgroundResource(R.drawable.more_disabled_icon)
        syncButton!!.setBackgroundResource(R.drawable.tongbu_disabled_icon)
    }

    /**
     * Beyond the greying that showDisconnected does, this relabels the unbind row and greys the
     * name row.
     */
    fun showUnbound() {
        //设置未绑定的状态

        val ivConnect = findViewById<TextView>(R.id.iv_device_connect_status)
        ivConnect.visibility = View.GONE
        connectAnimation.stop()
        val llConnectFlag = findViewById<LinearLayout>(R.id.ll_connect_flag)
        llConnectFlag.visibility = View.GONE
        val ivConnect2 = findViewById<TextView>(R.id.iv_device_connect_status)
        ivConnect2.visibility = View.GONE
        findViewById<TextView>(R.id.tv_unbind).text = "删除跑鞋"
        findViewById<TextView>(R.id.tv_device_name_descriptiom).setTextColor(Color.parseColor("#cccccc"))

        findViewById<TextView>(R.id.tv_device_name).setTextColor(Color.parseColor("#cccccc"))
        findViewById<TextView>(R.id.tv_device_name_more).setBackgroundResource(R.drawable.more_disabled_icon)

        findViewById<TextView>(R.id.tv_device_mac_descriptiom).setTextColor(Color.parseColor("#cccccc"))
        findViewById<TextView>(R.id.tv_device_mac).setBackgroundResource(R.drawable.more_disabled_icon)


        findViewById<TextView>(R.id.tv_device_battery_descriptiom).setTextColor(Color.parseColor("#cccccc"))
        findViewById<TextView>(R.id.tv_iot_vesion_descriptiom).setTextColor(Color.parseColor("#cccccc"))
        findViewById<TextView>(R.id.tv_new_version_warnning).setBackgroundResource(R.drawable.more_disabled_icon)
        syncButton!!.setBackgroundResource(R.drawable.tongbu_disabled_icon)
        // Only this method turns off clicks. The device data row is left clickable, so run records
        // stay reachable for an unbound shoe.
        syncButton!!.isClickable = false
        deviceNameLayout!!.isClickable = false
        shoeDetailLayout!!.isClickable = false
        findViewById<TextView>(R.id.iv_device_connect_status).isClickable = false
        findViewById<RelativeLayout>(R.id.rl_device_mac).isClickable = false


    }


    /**
     * Views without a matching id fall through the when without any effect.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.rl_device_name -> {

                val intent = Intent(this, IotUpdataNameActivity::class.java)
                // The current device is passed as a Parcelable, and the new name returns through
                // onActivityResult with RENAME_REQUEST_CODE.
                intent.putExtra("device", presenter!!.currentDevice as Parcelable)
                startActivityForResult(intent, RENAME_REQUEST_CODE)
            }
            R.id.rl_device_data -> presenter!!.showRunRecords()
            R.id.rl_read_shoe_detail -> {

                val device = presenter?.currentDevice
                // Uses the same status 4114 gate as the calibration row; any other status, or a
                // null device, only shows a toast.
                if (device != null && device.status == 4114) {
                    val intent = Intent(this, IotShoeDetailActivity::class.java)
                    startActivity(intent.putExtra("first_value", presenter!!.currentDevice as Parcelable))
                } else {
                    showMessageToast("请连接跑鞋")
                }
            }
            // Tapping the connect-status icon asks the presenter to connect, and the icon is
            // visible only in the disconnected style.
            R.id.iv_device_connect_status -> presenter!!.connect(true)
        }
    }


    /**
     * Paired with the unregister in onPause, so DFU events arriving while the screen is paused
     * never reach dfuListener.
     */
    override fun onResume() {
        DfuServiceListenerHelper.registerProgressListener(this, dfuListener)
        super.onResume()
    }

    /**
     * Results for PERMISSION_REQUEST_CODE stop here and are not passed to super. All other request
     * codes are forwarded.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.size > 0) {
                val result = grantResults[0]
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * The presenter's callback that supplies the instance every other method dereferences.
     */
    override fun onSuccess(presenter: SyncContract.Presenter) {
        this.presenter = presenter
    }

    /**
     * Codes 0 and 2 end the sync animation and re-enable the button. Code 0 shows a fixed
     * disconnection message, code 2 shows the text the caller passed, and any other code changes
     * nothing.
     */
    override fun onToast(gattStatus: Int, state: String) {
        when (gattStatus) {
            0 -> {
                syncAnimator?.end()
                syncButton!!.isClickable = true
                showMessageToast("跑鞋已断开链接")
            }
            2 -> {
                syncAnimator?.end()
                syncButton!!.isClickable = true
                showMessageToast(state)
            }
        }
    }

    /**
     * The button is re-enabled for every code, but handleApiError runs only when code is 0.
     */
    override fun onResponse3(code: Int, response: Resp<*>) {
        syncButton!!.isClickable = true
        syncAnimator!!.end()
        if (code == 0) {
            handleApiError(response)
        }
    }

    /**
     * Removes the listener that onResume registered, keeping the two calls balanced.
     */
    override fun onPause() {
        DfuServiceListenerHelper.unregisterProgressListener(this, dfuListener)
        super.onPause()
    }

    override fun onDestroy() {

        super.onDestroy()
    }

    /**
     * The first label and listener are attached to setPositiveButton and the second pair to
     * setNegativeButton. Callers pass the dismiss-only listener first and the unbind listener
     * second.
     */
    private fun showDialog(content: String, negative: String, positive: String, positiveListener: View.OnClickListener, negativeListener: View.OnClickListener) {
        dialogBuilder = MessageDialog.Builder(this)
        confirmDialog = dialogBuilder!!
                .setMessage(content)
                .setPositiveButton(negative, positiveListener)
                .setNegativeButton(positive, negativeListener)
                .buildTwoButtonDialog()
        confirmDialog!!.show()
    }

    /**
     * For a rename result, a missing data intent sets chip_name to null and clears the displayed
     * name. super runs for every request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == RENAME_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            presenter!!.currentDevice.chip_name = data?.getStringExtra("name_reback_value")
            deviceNameText!!.text = presenter!!.currentDevice.chip_name


        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The two request codes are 256 and 0x0101, which is 257, so permission and rename results
     * cannot be confused.
     */
    companion object {
        private const val PERMISSION_REQUEST_CODE = 256
        private const val RENAME_REQUEST_CODE = 0x0101
    }

}
