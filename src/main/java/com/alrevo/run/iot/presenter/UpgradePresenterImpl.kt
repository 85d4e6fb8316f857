/*
 * Drives a firmware upgrade screen for one BLE device: reconnecting, reading the firmware version,
 * checking it with the server, reading and setting two light effects, and preparing a DFU
 * transfer. onIntent must run first, because it fills the lateinit currentDevice that every other
 * path reads. A connect code of 1000 through bleCallback starts a chain: checkVersion reads device
 * info and queries the server, then queryWhipFlash and queryRunFlash follow on the handler at 100
 * ms steps. Each BLE request re-sends itself on an error code, using its own counter. At each
 * connection step the device's status number is rewritten and saved to PreferenceManager.
 */
package com.alrevo.run.iot.presenter

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.text.TextUtils
import com.jalmerel.icomwellblesdk.BleManager
import com.jalmerel.icomwellblesdk.callback.BleCallbacks
import com.jalmerel.icomwellblesdk.callback.ConnectionCallback
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.base.app.BaseApplication
import com.alrevo.run.iot.contract.UpgradeContract.UpgradePresenter
import com.alrevo.run.iot.contract.UpgradeContract.UpgradeView
import com.alrevo.run.iot.model.IotVersionBean
import com.alrevo.run.iot.model.WMBleDevice
import com.alrevo.run.model.Resp
import com.alrevo.run.service.DownloadApkService
import com.alrevo.run.util.PreferenceManager
import no.nordicsemi.android.dfu.DfuServiceInitiator
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File

class UpgradePresenterImpl(
    mView: UpgradeView,
    private val api: ServiceGenerator
) : UpgradePresenter {
    private val view: UpgradeView
    private val bleHelper: BleManager
    /**
     * Handler() binds to the looper of the thread that builds the presenter; every delayed step
     * and view update runs there.
     */
    private val handler = Handler()
    /**
     * Assigned only in onIntent; any read before that throws UninitializedPropertyAccessException.
     */
    private lateinit var currentDevice: WMBleDevice
    /**
     * Holds the last connection handed out; each bindDownloadService call replaces it.
     */
    private var serviceConnection: ServiceConnection? = null
    /**
     * Retry rule shared by all five counters: the check is <= 2 before incrementing, so a failing
     * request is sent once and re-sent three more times (0→1→2→3), then the counter resets to 0
     * and nothing is reported.
     */
    private var versionRetry = 0
    /**
     * Each public counter tracks one light request under the same rule; a successful answer resets
     * it to 0.
     */
    var runFlashRetry = 0
    var whipFlashRetry = 0
    var runFlashStateRetry = 0
    var whipFlashStateRetry = 0

    init {
        this.view = mView
        view.onSuccess(this)
        bleHelper = BleManager.getInstance(BaseApplication.context)
    }

    override fun onIntent(intent: Intent?) {
        // A null intent throws at the !!; the device is read from the first_value extra.
        currentDevice = intent!!.getParcelableExtra("first_value")
        view.showDevice(currentDevice)
    }

    override fun startUpgrade() {
        // Disconnects first and waits 100 ms before reconnecting; the chip_id used comes from
        // reading the saved device back after status 4113 is stored.
        bleHelper.disconnect()
        handler.postDelayed(object : Runnable{
            override fun run() {
                currentDevice.status = 4113
                PreferenceManager.setBleDevice(currentDevice)
                // Connection outcome codes arrive in bleCallback.
                bleHelper.connect(PreferenceManager.getBleDevice().chip_id, bleCallback)
            }

        },100L)
    }

    override fun upgradeWithFile(firmwareFile: File) {
        // The constructor takes chip_id as the DFU target address; the bond is kept and buttonless
        // secure DFU is enabled.
        val starter = DfuServiceInitiator(currentDevice.chip_id)
            .setDeviceName(currentDevice.chip_name)
            .setKeepBond(true)
            .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true)

        // Only the path of the zip package is passed; the file is read later by the DFU service.
        starter.setZip(firmwareFile.absolutePath)
        view.startDfu(starter)
    }


    override fun bindDownloadService(url: String, callback: DownloadApkService.DownloadCallback): ServiceConnection {
        serviceConnection =
            DownloadServiceConnection(url, callback)
        return serviceConnection as ServiceConnection
    }


    override fun checkVersion(prompt: Boolean) {
        // prompt is only carried through to showVersion, including on retries.
        bleHelper.readDeviceInfo(object : BleCallbacks.ValuesListener {
            override fun onValues(version: Int, build: Int) {
                // A successful read restarts the retry count for the next run of failures.
                versionRetry = 0

                // showFirmwareVersion and queryWhipFlash run 100 ms later, alongside the version request rather
                // than after it.
                handler.postDelayed(object : Runnable{
                    override fun run() {
                        view.showFirmwareVersion(version, build)
                        queryWhipFlash()
                    }

                },100L)

                // The server is asked about the version and build that were just read from the
                // device.
                api.ioTShoesService.checkShoesVersion(currentDevice.chip_id, version, build)
                    .enqueue(object : Callback<Resp<IotVersionBean>> {
                        override fun onResponse(
                            call: Call<Resp<IotVersionBean>>,
                            response: Response<Resp<IotVersionBean>>
                        ) {
                            // Other responses pass a possibly null body to onResponse3, and
                            // network failures pass an empty Resp.
                            if (response.isSuccessful && response.code() == 200 && response.body()!!.code == 1) {
                                val data = response.body()!!.data!!
                                // An empty url shows the version with hasUpdate false; any url gives
                                // hasUpdate true.
                                if (TextUtils.isEmpty(data.getUrl())) {
                                    view.showVersion(prompt, false, data)
                                } else {
                                    view.showVersion(prompt, true, data)
                                }
                            } else {
                                view.onResponse3(0, response.body())
                            }
                        }

                        override fun onFailure(call: Call<Resp<IotVersionBean>>, t: Throwable) {
                            view.onResponse3(0, Resp<IotVersionBean>())
                        }
                    })
            }

            // An error code from the device re-reads with the same prompt until versionRetry
            // passes 2.
            override fun onValue(code: Int) {
                if (versionRetry <= 2) {
                    versionRetry++
                    checkVersion(prompt)
                } else {
                    versionRetry = 0
                }
            }
        })
    }

    override fun disconnect() {
        // Exceptions thrown by disconnect are logged and swallowed, so callers never receive them.
        try {
            bleHelper.disconnect()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun setRunFlash(open: Boolean) {
        bleHelper.setRunningLightEffect(open, object : BleCallbacks.DualBooleanListener {
            // The two result booleans are not read; only the counter resets, and the view gets no
            // callback for the change.
            override fun onDualBoolean(success: Boolean, enabled: Boolean) {
                runFlashRetry = 0
            }

            override fun onValue(code: Int) {
                if (runFlashRetry <= 2) {
                    runFlashRetry++
                    setRunFlash(open)
                } else {
                    runFlashRetry = 0
                }
            }
        })
    }

    override fun setWhipFlash(open: Boolean) {
        // Same retry shape as setRunFlash, using whipFlashRetry.
        bleHelper.setSwingLightEffect(open, object : BleCallbacks.BooleanPairListener {
            override fun onBooleanPair(success: Boolean, enabled: Boolean) {
                whipFlashRetry = 0
            }

            override fun onValue(code: Int) {
                if (whipFlashRetry <= 2) {
                    whipFlashRetry++
                    setWhipFlash(open)
                } else {
                    whipFlashRetry = 0
                }
            }
        })
    }


    /* ------------------------------ service --------------------------------- */

    private class DownloadServiceConnection(
        private val url: String,
        private val callback: DownloadApkService.DownloadCallback
    ) : ServiceConnection {

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The binder is cast to DownloadBinder, so binding this connection to any other
            // service throws ClassCastException.
            val binder = service as DownloadApkService.DownloadBinder
            binder.getService().startDownload(url, callback)
        }

        override fun onServiceDisconnected(name: ComponentName) {
        }
    }

    /* ------------------------------ callback ------------------------------------ */

    private val bleCallback = object : ConnectionCallback {
        override fun onValue(value: Int) {
            // Codes without a branch are ignored.
            when (value) {
                // Status moves to 4114, then the version check chain starts: checkVersion, then
                // queryWhipFlash, then queryRunFlash.
                1000 -> {
                    // After a 100 ms pause the device is saved with status 4114 and the version
                    // chain starts, with prompt false.
                    handler.postDelayed(object : Runnable {
                        override fun run() {
                            view.showMessage(1, "")
                            currentDevice.status = 4114
                            PreferenceManager.setBleDevice(currentDevice)

                            checkVersion(false)
                            view.onConnected()
                        }

                    }, 100L)


                }
                // 1002 saves status 4112 and tells the view the connection failed.
                1002 -> {
                    handler.post(object : Runnable {
                        override fun run() {
                            view.showMessage(1, "")
                            currentDevice.status = 4112
                            PreferenceManager.setBleDevice(currentDevice)

                            view.onConnectFailed()
                        }

                    })
                }

                // 1003 also saves status 4112 but sends no connection callback to the view.
                1003 -> {
                    handler.post(object : Runnable {
                        override fun run() {
                            view.showMessage(1, "")
                            currentDevice.status = 4112
                            PreferenceManager.setBleDevice(currentDevice)
                        }

                    })
                }

                // 1004 repeats the whole disconnect-and-reconnect sequence, so repeated 1004 codes
                // keep looping through startUpgrade.
                1004 -> {
                    startUpgrade()
                }
            }
        }
    }

    /**
     * Last step of the chain; reports the run flash state on the handler thread.
     */
    fun queryRunFlash() {
        // After three failed re-queries the counter resets and the view never receives a run flash
        // state.
        bleHelper.queryRunningLightStatus(object : BleCallbacks.LightListener {

            override fun onLight(open: Boolean) {
                runFlashStateRetry = 0
                // The state may arrive on another thread, so it is posted to the handler before
                // touching the view.
                handler.post(object : Runnable {
                    override fun run() {
                        view.showRunFlash(open)
                    }
                })
            }

            override fun onValue(code: Int) {
                if (runFlashStateRetry <= 2) {
                    runFlashStateRetry++
                    queryRunFlash()
                } else {
                    runFlashStateRetry = 0
                }
            }
        })
    }

    /**
     * Runs after each version read. On a result it shows the whip flash state and, 100 ms later,
     * queries the run flash.
     */
    fun queryWhipFlash() {
        // The swing light state comes back through a vibration listener; both the view update and
        // the run flash query wait 100 ms.
        bleHelper.querySwingLightStatus(object : BleCallbacks.VibrationListener {
            override fun onVibrate(open: Boolean) {
                whipFlashStateRetry = 0
                handler.postDelayed(object : Runnable{
                    override fun run() {
                        view.showWhipFlash(open)
                        queryRunFlash()
                    }

                },100L)

            }

            override fun onValue(code: Int) {

                // Past the retry limit the chain stops here, so queryRunFlash is never reached.
                if (whipFlashStateRetry <= 2) {
                    whipFlashStateRetry++
                    queryWhipFlash()
                } else {
                    whipFlashStateRetry = 0
                }
            }
        })
    }
}
