/*
 * Shows one shoe's details and drives its firmware upgrade, while an UpgradeContract presenter
 * does the device and network work. On creation a silent version check only toggles the
 * new-version badge; tapping the version row repeats the check with a prompt, which opens the
 * update dialog or a toast. Accepting the update shows a shared progress dialog, binds a download
 * service, and when the download finishes disconnects the shoe and hands the file to the
 * presenter. DFU progress then reaches the same dialog through a listener registered only while
 * resumed, and the connect result closes it.
 */
package com.alrevo.run.iot

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.iot.contract.UpgradeContract
import com.alrevo.run.iot.model.IotVersionBean
import com.alrevo.run.iot.model.WMBleDevice
import com.alrevo.run.iot.presenter.UpgradePresenterImpl
import com.alrevo.run.model.Resp
import com.alrevo.run.service.DownloadApkService
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.widget.ProgressDialog
import com.alrevo.run.widget.UpdateDialog2
import java.io.File
import kotlinx.android.synthetic.main.activity_iot_shoes_detail.*
import no.nordicsemi.android.dfu.DfuProgressListener
import no.nordicsemi.android.dfu.DfuServiceController
import no.nordicsemi.android.dfu.DfuServiceInitiator
import no.nordicsemi.android.dfu.DfuServiceListenerHelper

class IotShoeDetailActivity : BaseActivity(),UpgradeContract.UpgradeView{
    /**
     * Set in startDfu; the back-key handler aborts through it and does nothing while it is still
     * null.
     */
    private var dfuController : DfuServiceController? = null
    private var updateDialog : UpdateDialog2? = null
    private var progressDialog : ProgressDialog? = null
    /**
     * Created together with progressDialog in initProgressDialog, and every message and percent
     * update goes through it, so callbacks that dereference it with !! assume a download was
     * started first.
     */
    private var progressDialogBuilder : ProgressDialog.Builder? = null
    /**
     * Maps each DFU stage to a message on the progress dialog; stages with empty bodies leave the
     * dialog unchanged.
     */
    private val dfuListener = object : DfuProgressListener {
        override fun onDeviceConnecting(deviceAddress: String) {
            progressDialogBuilder!!.setMessage("设备连接中...")
        }

        override fun onProgressChanged(deviceAddress: String, percent: Int, speed: Float, avgSpeed: Float, currentPart: Int, partsTotal: Int) {
            progressDialogBuilder!!.setProgress(percent)
            // The success text and cancelability are set on reaching 100 percent, before
            // onDfuCompleted arrives.
            if (percent==100){
                progressDialogBuilder!!.setMessage("恭喜您升级成功...")
                progressDialogBuilder!!.setCancelable(true)
            }
        }

        override fun onDfuCompleted(deviceAddress: String) {
            progressDialogBuilder!!.setMessage("正在尝试连接跑鞋...")
            // After flashing the presenter is asked to start its next step, and onConnected or
            // onConnectFailed later close the dialog.
            mPresenter.startUpgrade()
        }

        override fun onFirmwareValidating(deviceAddress: String) {
            progressDialogBuilder!!.setMessage("正在烧写...")
        }

        override fun onDfuProcessStarted(deviceAddress: String) {
            progressDialogBuilder!!.setMessage("固件正在升级中...")
            // Stays not cancelable through flashing until onProgressChanged reaches 100 percent.
            progressDialogBuilder!!.setCancelable(false)
        }

        override fun onError(deviceAddress: String, error: Int, errorType: Int, message: String) {
            progressDialogBuilder!!.setMessage("升级失败...")
            progressDialog!!.dismiss()
        }

        override fun onDeviceDisconnecting(deviceAddress: String) {
        }

        override fun onDfuProcessStarting(deviceAddress: String) {
        }

        override fun onEnablingDfuMode(deviceAddress: String) {
        }

        override fun onDeviceDisconnected(deviceAddress: String) {
        }

        override fun onDfuAborted(deviceAddress: String) {
            CommonUtils.logMessage("iot updata abort",deviceAddress)
        }

        override fun onDeviceConnected(deviceAddress: String) {
        }
    };
    /**
     * Assigned only in onSuccess, so the UpgradePresenterImpl constructor must call back before
     * onCreate reads it, or the lateinit access throws.
     */
    private lateinit var mPresenter : UpgradeContract.UpgradePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_iot_shoes_detail)
        setupToolbar()
        StatusBarUtil.setLightStatusBarMode(this)
        UpgradePresenterImpl(this,api)
        mPresenter.onIntent(intent)
        // Runs the silent check, so opening the screen changes only the badge and shows no dialog
        // or toast.
        loadSettings()
        initListeners()
    }

    override fun onResume() {
        super.onResume()
        // DFU events arrive only between onResume and onPause; events sent while paused never
        // update the dialog.
        DfuServiceListenerHelper.registerProgressListener(this, dfuListener)
    }

    override fun onPause() {
        super.onPause()
        DfuServiceListenerHelper.unregisterProgressListener(this, dfuListener)
    }

    private fun initListeners() {
        sb_iot_run_flash.setOnCheckedChangeListener { view, isChecked
            -> mPresenter.setRunFlash(isChecked)
        }
        sb_iot_whip_falsh.setOnCheckedChangeListener { view, isChecked
            -> mPresenter.setWhipFlash(isChecked)
        }
        rl_iot_vesion_data.setOnClickListener {//点击事件
            // The prompting check ends in showVersion with either the update dialog or the
            // up-to-date toast.
            mPresenter!!.checkVersion(true)
        }
    }
    private fun loadSettings() {
        //开始检查版本是否需要跟新
        mPresenter.checkVersion(false)
    }
    override fun showDevice(device: WMBleDevice) {
        tv_device_mac.text = device.chip_id
    }
    override fun showFirmwareVersion(version: Int, build: Int) {
        // For example, version 2 and build 5 show "2.5版本".
        tv_new_version_warnning.text = "${version}.${build}版本"
    }

    override fun showRunFlash(open: Boolean) {
        sb_iot_run_flash.isChecked = open
    }

    override fun showWhipFlash(open: Boolean) {
        sb_iot_whip_falsh.isChecked = open
    }

    override fun startDfu(starter: DfuServiceInitiator) {
        dfuController = starter.start(this, DfuService::class.java)
    }

    override fun onSuccess(presenter: UpgradeContract.UpgradePresenter?) {
        this.mPresenter = presenter!!
    }

    override fun onToast(id: Int, msg: String?) {
    }
    //显示跟新弹窗
    override fun showVersion(prompt: Boolean, hasUpdate: Boolean, mVersionbean: IotVersionBean) {
        // The badge follows hasUpdate on every check; prompt only decides whether the user also
        // sees a dialog or toast.
        setNewVersionVisible(hasUpdate)
        if (prompt){
            if (hasUpdate){
                showUpdateDialog(mVersionbean);
            }else{
                Toast.makeText(this, "当前固件版本已经是最新版本~", Toast.LENGTH_LONG).show()
            }
        }
    }
    private fun showUpdateDialog(iotVersionBean: IotVersionBean) {
        // Built only once, so later calls reuse it and its text and the bean captured by the
        // update button stay those of the first call.
        if (updateDialog == null) {
            updateDialog = UpdateDialog2.Builder(this)
                    .setTitleAndMessage("版本更新", iotVersionBean.des)
                    .setNegativeButton("立即更新", View.OnClickListener {
                        updateDialog!!.dismiss();
                        startDownload(iotVersionBean)
                    })
                    .setPositiveButton("稍后再说", View.OnClickListener {
                        updateDialog!!.dismiss();
                    })
                    .create();
            updateDialog!!.setCancelable(false)
        }
        updateDialog!!.show();
    }

    //显示正在下载
    private fun initProgressDialog() {
        // Built once and reused for every download and DFU run, so each run overwrites the
        // previous message, progress and cancelability.
        if (progressDialog == null) {
            progressDialogBuilder = ProgressDialog.Builder(this)
            progressDialog = progressDialogBuilder!!.build()
            progressDialog!!.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
                when (keyCode) {
                    KeyEvent.KEYCODE_BACK -> {
                        if (event.action == KeyEvent.ACTION_UP) {
                            // A back press, acted on at key release, aborts a running DFU; before
                            // any run is started it does nothing.
                            dfuController?.abort();
                        }
                    }
                }
                // Returning false leaves the key unconsumed, so the dialog still applies its own
                // back handling.
                false
            })
        }
    }

    private fun startDownload(iotVersionBean: IotVersionBean) {
        initProgressDialog()
        progressDialogBuilder!!.setMessage("新版本正在努力下载中,请稍等...")
        progressDialogBuilder!!.setProgress(0)
        progressDialog!!.show();
        progressDialogBuilder!!.setCancelable(false)
        // The presenter wraps this callback in the ServiceConnection; the bind below with
        // BIND_AUTO_CREATE creates the download service if it is not running.
        val connection = mPresenter!!.bindDownloadService(iotVersionBean.url, object : DownloadApkService.DownloadCallback {
            override fun onSuccess(file: File) {
                // Progress is reset so the DFU percentages start from 0 on the same dialog.
                progressDialogBuilder!!.setProgress(0)
                progressDialogBuilder!!.setMessage("固件正在升级，正在断开当前链接...")
                // The shoe is disconnected before the file is handed to DFU.
                mPresenter.disconnect()
                progressDialogBuilder!!.setCancelable(true)
                mPresenter.upgradeWithFile(file)
            }

            override fun onProgress(progress: Int) {
                progressDialogBuilder!!.setProgress(progress)
            }
            override fun onFailure(msg: String) {
                // A failed download closes the dialog with no message.
                progressDialog!!.dismiss();
            }
            override fun onComplete() {
            }
        })
        val intent = Intent(this, DownloadApkService::class.java)
        bindService(intent, connection, BIND_AUTO_CREATE);//绑定
    }
    private fun setNewVersionVisible(isVisible: Boolean) {
        if (isVisible) {
            iv_new_version!!.visibility = View.VISIBLE
        } else {
            iv_new_version!!.visibility = View.GONE
        }
    }

    override fun onResponse3(id: Int, resp: Resp<*>?) {
    }

    override fun showMessage(stringResId: Int, msg: String?) {
    }

    override fun onConnected() {
        // Both connect outcomes close the progress dialog if one was created; only success also
        // shows a toast.
        showMessageToast("连接成功")
        progressDialog?.dismiss()
    }
    override fun onConnectFailed() {
        progressDialog?.dismiss()
    }
}
