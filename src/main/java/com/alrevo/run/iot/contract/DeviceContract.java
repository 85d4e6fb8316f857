package com.alrevo.run.iot.contract;

import com.alrevo.run.adapter.ShoeDeviceAdapter;
import com.alrevo.run.iot.model.WMBleDevice;
import com.alrevo.run.iot.presenter.IntentCallback;

public class DeviceContract {

    /**
     * Set up through onIntent, inherited from IntentCallback.
     */
    public interface Presenter extends IntentCallback {

        void loadDevice();

        boolean isBound();

        boolean isConnected();

        void unbind();

        void refresh();

    }

    /**
     * The view receives this Presenter through onSuccess, as ResultCallback's type argument.
     */
    public interface View2 extends ResultCallback<Presenter> {

        void showLoading();

        void setDeviceAdapter(ShoeDeviceAdapter shoeDeviceAdapter);

        void showDevice(WMBleDevice boundDevice);

        void setBusy(boolean busy);

        void hideLoading();

        void showBoundDevice(WMBleDevice boundDevice);

        void showEmpty();

        void setRefreshing(boolean refreshing);
    }
}
