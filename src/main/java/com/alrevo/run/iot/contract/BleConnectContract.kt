/*
 * Pairs a calibration connect presenter that also accepts intents with a view that receives the
 * result as a flag and an integer code.
 */
package com.alrevo.run.iot.contract

import com.alrevo.run.iot.presenter.IntentCallback

interface BleConnectContract {
    interface BleConnectPresenter : IntentCallback {
        fun connect()
    }

    interface BleConnectView : ResultCallback<BleConnectPresenter> {
        fun onConnectResult(state: Boolean, value: Int)
    }

}
