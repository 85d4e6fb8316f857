/*
 * Lists the account's shoe devices from the server in a ShoeDeviceAdapter and drives one Bluetooth
 * connection to the device the user picks. refreshDevices fetches the list, matches it by chip id
 * against the device saved in PreferenceManager and may reconnect it. onIntent wires the adapter's
 * clicks: a status click saves the device and, 800 ms after a disconnect, calls connectBle.
 * selectedDevice is shared by these paths and by bleCallback, which writes each result code back
 * as a status on that device, in preferences and in the adapter. canRefresh lets one successful
 * fetch through until a device click or allowRefresh opens it again.
 */
package com.alrevo.run.iot.presenter;

import com.jalmerel.icomwellblesdk.BleManager;
import com.jalmerel.icomwellblesdk.callback.ConnectionCallback;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.sina.weibo.sdk.utils.LogUtil;
import com.alrevo.run.adapter.OnItemClickListener;
import com.alrevo.run.adapter.ShoeDeviceAdapter;
import com.alrevo.run.api.IoTShoesService;
import com.alrevo.run.base.app.BaseApplication;
import com.alrevo.run.iot.contract.DeviceContract;
import com.alrevo.run.iot.model.WMBleDevice;
import com.alrevo.run.model.Resp;
import com.alrevo.run.util.PreferenceManager;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DevicePresenter implements DeviceContract.Presenter {
    private DeviceContract.View2 view;
    private Handler handler;
    private IoTShoesService shoesService;
    private ShoeDeviceAdapter adapter;
    /**
     * Cleared after a successful fetch and set again by a device click or allowRefresh; while it
     * is false, refreshDevices does nothing.
     */
    private boolean canRefresh = true;
    private BleManager bleSdk;
    /**
     * The device that connection calls act on; set by a status click or by the refresh match, and
     * read by bleCallback, connectDevice and connectBle, so changing it changes where later
     * callback results land.
     */
    private WMBleDevice selectedDevice;

    /**
     * Results from BleManager.connect; each handled code posts its update to the handler, and
     * codes not listed are ignored. Every case persists selectedDevice, so the saved device keeps
     * the last status.
     */
    private ConnectionCallback bleCallback = new ConnectionCallback() {
        @Override
        public void onValue(int i) {
            switch (i) {
                case 1000:
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            selectedDevice.setStatus(4114);
                            PreferenceManager.INSTANCE.setBleDevice(selectedDevice);
                            adapter.notifyDataSetChanged();
                        }
                    });

                    break;

                // Only this code also tells the view through onDeviceDisconnected, and showMessage
                // runs here directly rather than through the handler.
                case 1002:
                    view.showMessage(1, "");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.onDeviceDisconnected(selectedDevice);
                            selectedDevice.setStatus(4112);
                            PreferenceManager.INSTANCE.setBleDevice(selectedDevice);
                            adapter.notifyDataSetChanged();
                        }
                    });
                    break;
                // Codes 1003 and 1005 store the same status 4112 as 1002 but do not tell the view.
                case 1003:
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            selectedDevice.setStatus(4112);
                            PreferenceManager.INSTANCE.setBleDevice(selectedDevice);
                            adapter.notifyDataSetChanged();
                        }
                    });

                    break;
                case 1005:
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            selectedDevice.setStatus(4112);
                            PreferenceManager.INSTANCE.setBleDevice(selectedDevice);
                            adapter.notifyDataSetChanged();
                        }
                    });

                    break;
            }

        }
    };

    public DevicePresenter(DeviceContract.View2 view, IoTShoesService shoesService) {
        this.view = view;
        view.onSuccess(this);
        // The no-argument Handler binds to the constructing thread's Looper, so every posted
        // Runnable runs on that thread.
        handler = new Handler();
        this.shoesService = shoesService;
        adapter = new ShoeDeviceAdapter();
        bleSdk = BleManager.getInstance(BaseApplication.Companion.getAppContext());
    }

    @Override
    public void onIntent(Intent intent) {

        view.setAdapter(adapter);
        // A row click reopens refreshDevices and shows the detail for that device.
        adapter.setOnDeviceClickListener(new OnItemClickListener<WMBleDevice>() {

            @Override
            public void onItemClick(int position, final WMBleDevice device, View v) {
                canRefresh = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showDeviceDetail(device);
                    }
                });

            }
        });
        adapter.setOnStatusClickListener(new ShoeDeviceAdapter.OnDeviceStatusClickListener() {
            @Override
            public void onClick(final WMBleDevice device, final int position) {
                selectedDevice = device;
                // Devices with state 2 are refused before any Bluetooth work, so nothing is saved
                // or disconnected for them.
                if (selectedDevice.getState() == 2) {
                    view.onDeviceUnavailable();
                    return;
                }

                // The device is saved before connecting, so the refresh match and SyncPresenter,
                // which both read the saved device, see it even if the connect fails.
                if (ensureBleReady()) {
                    PreferenceManager.INSTANCE.setBleDevice(device);
                    try {
                        // The current link is dropped first; a failure here is only printed, so
                        // the new connect still runs.
                        bleSdk.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The connect waits 800 ms after the disconnect, and status 4113 is set only
                    // after connectBle has been called.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            connectBle();

                            device.setStatus(4113);
                            adapter.setSelectedPosition(position);
                        }
                    }, 800);
                }

            }
        });

    }

    @Override
    public void refreshDevices() {
        if (!canRefresh)
            return;

        // Any response that is not HTTP 200 with a body code of 1 is reported as onResponse3(1,
        // empty Resp) and leaves canRefresh true, so the next call tries again.
        Call<Resp<List<WMBleDevice>>> request = shoesService.getShoes();
        request.enqueue(new Callback<Resp<List<WMBleDevice>>>() {
            @Override
            public void onResponse(Call<Resp<List<WMBleDevice>>> call, Response<Resp<List<WMBleDevice>>> response) {
                if (response.code() != 200 || !response.isSuccessful() || response.body() == null || response.body().getCode() != 1) {
                    view.onResponse3(1, new Resp());
                    return;
                }
                // Closed only after a valid response, before the list is processed.
                canRefresh = false;

                int selectPosition = -1;
                adapter.clearDevices();
                List<WMBleDevice> data = response.body().getData();

                //找到正在使用的设备
                selectedDevice = PreferenceManager.INSTANCE.getBleDevice();
                // Chip ids match case-insensitively. Example: a saved "ab12" matches a server
                // entry "AB12".
                if (selectedDevice != null && !TextUtils.isEmpty(selectedDevice.getChip_id())) {
                    for (int i = 0; i < data.size(); i++) {
                        if (selectedDevice.getChip_id().equalsIgnoreCase(data.get(i).getChip_id())) {
                            // A match with state 2 replaces the saved device with the server entry
                            // and is not selected, so selectPosition stays -1.
                            if (data.get(i).getState() == 2) {
                                PreferenceManager.INSTANCE.setBleDevice(data.get(i));
                            } else {
                                selectPosition = i;
                                // Otherwise the server entry takes the saved status; if that
                                // status is not 4114 and Bluetooth is usable, the entry is marked
                                // 4113, becomes selectedDevice and a connect starts at once.
                                data.get(i).setStatus(selectedDevice.getStatus());
                                if (selectedDevice.getStatus() != 4114 && checkBleState()) {
                                    data.get(i).setStatus(4113);
                                    selectedDevice = data.get(i);
                                    adapter.setSelectedPosition(i);
                                    adapter.notifyDataSetChanged();
                                    connectBle();
                                }
                            }

                        }


                    }
                }

                // On an empty list the adapter is left cleared and the view is told there are no
                // devices.
                if (data.isEmpty() || data.size() <= 0) {
                    view.showDevices(false);
                    return;
                }

                LogUtil.e("IOT", data.toString());
                adapter.addDevices(data);
                // Stays -1 when no usable saved device was found in the list.
                adapter.setSelectedPosition(selectPosition);
                view.showDevices(true);
            }

            @Override
            public void onFailure(Call<Resp<List<WMBleDevice>>> call, Throwable t) {
                LogUtil.e("IOT", call.toString());
                view.onResponse3(1, new Resp());
            }
        });
    }

    @Override
    public boolean ensureBleReady() {

        if (bleSdk.hasPermissions(BaseApplication.Companion.getAppContext())) {
            if (bleSdk.isEnabled()) {
                if (bleSdk.enable()) {
                    return true;
                } else {
                    view.onBleDisabled();
                    return false;
                }
            } else {
                view.onBleDisabled();
                return false;
            }

        } else {
            view.onBleUnavailable();
            return false;
        }

    }

    @Override
    public boolean checkBleState() {
        if (bleSdk.hasPermissions(BaseApplication.Companion.getAppContext())) {
            if (bleSdk.isEnabled()) {
                view.onBleStateChecked(true);
                return true;
            } else {
                view.onBleStateChecked(false);
                return false;
            }

        } else {
            view.onBleStateChecked(false);
            return false;
        }
    }

    @Override
    public void connectDevice() {
        if (ensureBleReady()) {

            try {
                bleSdk.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    connectBle();
                    selectedDevice.setStatus(4113);
                    adapter.notifyDataSetChanged();
                }
            }, 800);
        }
    }

    @Override
    public void allowRefresh() {
        canRefresh = true;
    }

    private void connectBle() {
        // Nothing is attempted without a device that has a chip id.
        if (selectedDevice == null || TextUtils.isEmpty(selectedDevice.getChip_id())) {
            return;
        }

        try {
            bleSdk.connect(selectedDevice.getChip_id(), bleCallback);
        } catch (Exception e) {
            e.printStackTrace();
            view.onDeviceDisconnected(selectedDevice);
            selectedDevice.setStatus(4112);
            PreferenceManager.INSTANCE.setBleDevice(selectedDevice);
            adapter.notifyDataSetChanged();
        }

    }
}
