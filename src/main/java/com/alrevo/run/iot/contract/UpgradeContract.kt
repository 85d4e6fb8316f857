/*
 * Declares the presenter and view for a firmware upgrade screen. The presenter reconnects the
 * device, reads and checks its firmware version, sets and queries two light effects, and prepares
 * a DFU transfer or a download service connection. The view receives each outcome through its show
 * and on callbacks.
 */
package com.alrevo.run.iot.contract

import android.content.ServiceConnection
import com.alrevo.run.iot.model.IotVersionBean
import com.alrevo.run.iot.model.WMBleDevice
import com.alrevo.run.iot.presenter.IntentCallback
import com.alrevo.run.service.DownloadApkService
import no.nordicsemi.android.dfu.DfuServiceInitiator
import java.io.File

interface UpgradeContract {
    interface UpgradePresenter : IntentCallback{

        fun upgradeWithFile(firmwareFile: File)

        fun startUpgrade()

        /**
         * Returns the connection for the caller to bind with; the download of url starts only once
         * the service connects, and progress goes to callback.
         */
        fun bindDownloadService(url: String, callback: DownloadApkService.DownloadCallback): ServiceConnection

        fun disconnect()

        fun setRunFlash(open: Boolean)

        fun setWhipFlash(open: Boolean)

        fun checkVersion(prompt: Boolean)
    }

    interface UpgradeView : ResultCallback<UpgradePresenter>  {
        fun showDevice(iotBleDevices: WMBleDevice)

        fun showRunFlash(open: Boolean)

        /**
         * hasUpdate is false when the version bean's url is empty and true otherwise.
         */
        fun showVersion(prompt: Boolean, hasUpdate: Boolean, iotVersionBean: IotVersionBean)

        /**
         * The initiator arrives fully configured, so starting the DFU service is left to the view.
         */
        fun startDfu(initiator: DfuServiceInitiator)

        fun showFirmwareVersion(version: Int, build: Int)

        fun showWhipFlash(open: Boolean)

        fun onConnected()

        fun onConnectFailed()
    }

}
