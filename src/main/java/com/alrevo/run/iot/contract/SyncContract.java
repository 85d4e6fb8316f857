package com.alrevo.run.iot.contract;

import com.alrevo.run.iot.model.IotSyncLastTimeBean;
import com.alrevo.run.iot.model.WMBleDevice;
import com.alrevo.run.iot.presenter.IntentCallback;

public interface SyncContract {

    /**
     * Set up through onIntent, inherited from IntentCallback.
     */
    public interface Presenter extends IntentCallback {

        void syncData();

        void connect(boolean synCing);

        void release();

        void unbindDevice();

        WMBleDevice getCurrentDevice();

        void showRunRecords();

    }

    /**
     * The view receives this Presenter through onSuccess, as ResultCallback's type argument.
     */
    public interface View2 extends ResultCallback<Presenter> {

        void onSyncComplete();

        void onUnbindResult(boolean syncing);

        void hideLoading();

        void showBattery(int progress);

        void onSyncFailed();

        void showConnected();

        void showDisconnected();

        void onStatus(int syncNumber);

        /**
         * Takes a count and its total, unlike the single-value showSyncProgress.
         */
        void showVersion(int progress, int total);

        void showLastSyncTime(IotSyncLastTimeBean iotSyncLastTimeBean);

        void showDevice(WMBleDevice boundDevice);

        void openRunRecords(String text);
    }
}
