/*
 * Pairs a bind presenter, which exposes the device and renames the shoe, with a view told when the
 * name is saved.
 */
package com.alrevo.run.iot.contract;

import com.alrevo.run.iot.model.WMBleDevice;
import com.alrevo.run.iot.presenter.IntentCallback;

public class BindContract {

    public interface Presenter extends IntentCallback {

        WMBleDevice getDevice();

        void renameShoe(String name);

    }

    public interface View2 extends ResultCallback<Presenter> {

        void onNameSaved(String name);

    }
}
