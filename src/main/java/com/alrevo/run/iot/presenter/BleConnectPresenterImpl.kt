/*
 * Runs a calibration over the shared BLE manager and reports the outcome to the view on the thread
 * that created the handler. The constructor hands itself to the view, then fetches the manager.
 * connect shows a toast and then maps the listener's callbacks to results: a disconnect is a
 * success with value 0, and any value code is a failure carrying that code.
 */
package com.alrevo.run.iot.presenter

import android.content.Intent
import android.os.Handler
import com.jalmerel.icomwellblesdk.BleManager
import com.jalmerel.icomwellblesdk.callback.BleCallbacks
import com.alrevo.run.base.app.BaseApplication
import com.alrevo.run.iot.contract.BleConnectContract.BleConnectPresenter
import com.alrevo.run.iot.contract.BleConnectContract.BleConnectView

class BleConnectPresenterImpl : BleConnectPresenter {
    private val view: BleConnectView
    private val bleHelper: BleManager
    private val handler= Handler()

    constructor(mView: BleConnectView){
        this.view = mView
        // The view receives the presenter before bleHelper is assigned, so connect must not be
        // called from inside onSuccess.
        view.onSuccess(this)
        bleHelper = BleManager.getInstance(BaseApplication.context)
    }

    override fun connect() {
        view.onToast(0, "")

        bleHelper.startCalibration(object : BleCallbacks.ConnectionListener {
            override fun onConnected() {

            }

            override fun onDisconnected() {
                // Results are posted to the handler so the view is only touched on the handler's
                // thread; each result also clears the message shown at the start.
                handler.post(object : Runnable{
                    override fun run() {
                        view.onConnectResult(true, 0)
                        view.showMessage(0, "")
                    }
                })
            }

            override fun onValue(code: Int) {
                handler.post(object : Runnable{
                    override fun run() {
                        view.onConnectResult(false, code)
                        view.showMessage(0, "")
                    }
                })
            }
        })
    }

    override fun onIntent(intent: Intent?) {
    }
}
