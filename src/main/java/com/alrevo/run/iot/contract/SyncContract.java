/*
 * Pairs the sync screen presenter with its view. The presenter syncs data, connects, releases
 * resources, unbinds the device and opens run records. The view shows the connection state,
 * battery, steps, version and build, the last sync time and the device, and is told the sync and
 * unbind results.
 */
package com.alrevo.run.iot.contract;

import com.alrevo.run.iot.model.IotSyncLastTimeBean;
import com.alrevo.run.iot.model.WMBleDevice;
import com.alrevo.run.iot.presenter.IntentCallback;

public interface SyncContract {

    public interface Presenter extends IntentCallback {

        void syncData();

        void connect(boolean synCing);

        void release();

        void unbindDevice();

        WMBleDevice getCurrentDevice();

        void showRunRecords();

    }

    public interface View2 extends ResultCallback<Presenter> {

        void onSyncComplete();

        void onUnbindResult(boolean success);

        void showSyncFailed();

        void showBattery(int progress);

        void onSyncFailed();

        void showConnected();

        void showDisconnected();

        void showSteps(int steps);

        void showVersion(int version, int build);

        void showLastSyncTime(IotSyncLastTimeBean iotSyncLastTimeBean);

        void showDevice(WMBleDevice boundDevice);

        void openRunRecords(String text);
    }
}
