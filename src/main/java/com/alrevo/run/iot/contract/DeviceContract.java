/*
 * Pairs the device screen presenter with its view. The presenter refreshes the device list, checks
 * Bluetooth readiness and state, and connects a device. The view receives the list adapter and
 * device details, and is told when Bluetooth is disabled or unavailable, when a device
 * disconnects, and whether the list is refreshing.
 */
package com.alrevo.run.iot.contract;

import com.alrevo.run.adapter.ShoeDeviceAdapter;
import com.alrevo.run.iot.model.WMBleDevice;
import com.alrevo.run.iot.presenter.IntentCallback;

public class DeviceContract {

    public interface Presenter extends IntentCallback {

        void refreshDevices();

        boolean ensureBleReady();

        boolean checkBleState();

        void connectDevice();

        void allowRefresh();

    }

    public interface View2 extends ResultCallback<Presenter> {

        void onDeviceUnavailable();

        void setAdapter(ShoeDeviceAdapter shoeDeviceAdapter);

        void showDeviceDetail(WMBleDevice boundDevice);

        void onBleStateChecked(boolean enabled);

        void onBleDisabled();

        void onDeviceDisconnected(WMBleDevice boundDevice);

        void onBleUnavailable();

        void showDevices(boolean refreshing);
    }
}
