package com.alrevo.run.iot.contract;

import com.alrevo.run.iot.model.IotSyncLastTimeBean;
import com.alrevo.run.iot.model.WMBleDevice;
import com.alrevo.run.iot.presenter.IntentCallback;

public interface SyncContract {

    /**
     * Set up through onIntent, inherited from IntentCallback.
     */
    public interface Presenter extends IntentCallback {

        void startSync();

        void setSyncing(boolean synCing);

        void stopSync();

        void retrySync();

        WMBleDevice getDevice();

        void readSteps();

    }

    /**
     * The view receives this Presenter through onSuccess, as ResultCallback's type argument.
     */
    public interface View2 extends ResultCallback<Presenter> {

        void showSyncStart();

        void showSyncing(boolean syncing);

        void showSyncDone();

        void showSyncProgress(int progress);

        void hideProgress();

        void showSyncError();

        void showSyncStatus();

        void showSyncStep(int syncNumber);

        /**
         * Takes a count and its total, unlike the single-value showSyncProgress.
         */
        void showProgress(int progress, int total);

        void showLastSync(IotSyncLastTimeBean iotSyncLastTimeBean);

        void showDevice(WMBleDevice boundDevice);

        void showText(String text);
    }
}
