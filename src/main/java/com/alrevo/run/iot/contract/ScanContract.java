/*
 * Pairs the scan presenter, which starts, stops and checks Bluetooth scanning, with its view. The
 * view is told the Bluetooth state, when a scan starts and what it found, the found devices,
 * connect errors and a signal strength hint. ScanPresenter calls each of these view methods.
 */
package com.alrevo.run.iot.contract;

import com.alrevo.run.adapter.BluetoothDeviceAdapter;
import com.alrevo.run.iot.model.WMBleDevice;
import com.alrevo.run.iot.presenter.IntentCallback;

public interface ScanContract {

    interface Presenter extends IntentCallback {

        void startScan();

        void stopScan();

        void restartBluetooth();

        void checkBluetooth();

    }

    interface View2 extends ResultCallback<Presenter> {

        void requestEnableBluetooth();

        void setDeviceAdapter(BluetoothDeviceAdapter deviceList);

        void showDevice(WMBleDevice deviceData);

        void setBluetoothEnabled(boolean enabled);

        void showConnectError();

        void showSignalHint(int rssiHint);

        void showDeviceList();

        void showBluetoothOff();

        void showScanResult(boolean hasResult);

        void showScanStarted();
    }
}
