/*
 * Drives the discovery and binding of BLE running shoes for the scan screen. onIntent must run
 * first, because it creates the device adapter and bleManager that the scan and connect methods
 * use. startScan fills the adapter from scan callbacks while scanHandler enforces a time limit.
 * Picking the only listed device connects to it, and connect value 1000 leads to readDeviceInfo.
 * The version and build read there go to the bindDevice server call, which may clear data on the
 * device before the view shows the bound device. Several SDK callbacks post their view updates
 * through scanHandler.
 */
package com.alrevo.run.iot.presenter;

import com.jalmerel.icomwellblesdk.callback.BleCallbacks;
import com.jalmerel.icomwellblesdk.callback.ConnectionCallback;
import com.jalmerel.icomwellblesdk.callback.DeviceCallback;
import com.jalmerel.icomwellblesdk.model.ICWDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.jalmerel.icomwellblesdk.BleManager;
import com.alrevo.run.adapter.BluetoothDeviceAdapter;
import com.alrevo.run.adapter.OnItemClickListener;
import com.alrevo.run.api.IoTShoesService;
import com.alrevo.run.base.app.BaseApplication;
import com.alrevo.run.iot.contract.ScanContract;
import com.alrevo.run.iot.model.BindRebackBean;
import com.alrevo.run.iot.model.WMBleDevice;
import com.alrevo.run.model.Resp;
import com.alrevo.run.util.CommonUtils;
import com.alrevo.run.util.PreferenceManager;

import java.util.Date;

import retrofit2.Call;
import retrofit2.Response;

public class ScanPresenter implements ScanContract.Presenter {

    private ScanContract.View2 view;

    private IoTShoesService shoesService;

    private BluetoothDeviceAdapter deviceList;

    private BleManager bleManager;

    private static final String TAG = "b";

    /**
     * Ticks counted in the current scan; both startScan and stopScan reset it to 0.
     */
    private int scanCount = 0;

    /**
     * True from a started scan until stopScan; calling startScan while it is true stops the scan
     * instead of starting another.
     */
    private boolean scanning = false;

    private boolean busy = false;

    // Ticks once a second while scanning; the scan stops after 30 ticks
    private Handler scanHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 17 ticks. startScan sends the first tick at once, so the count reaches
            // 30 at about 29 seconds, and the tick at about 30 seconds calls stopScan.
            if (msg.what == 17) {
                if (scanCount >= 30) {
                    stopScan();
                } else {
                    scanCount++;
                    CommonUtils.logMessage("WMBLE_discovery" + scanCount, "WMBLE");
                    scanHandler.sendEmptyMessageDelayed(17, 1000L);
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Every connection value first sends showMessage(1, "") directly; values other than 1000, 1002
     * and 1003 do nothing more.
     */
    private ConnectionCallback connectListener = new ConnectionCallback() {
        @Override
        public void onValue(int value) {
            view.showMessage(1, "");
            switch (value) {
                case 1000:
                    // Value 1000 continues with the device info read 200 ms later, on the thread that owns
                    // scanHandler.
                    scanHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            readDeviceInfo();
                        }
                    }, 200L);
                    break;
                case 1002:
                    // Value 1002 shows the connect error and the message on the scanHandler
                    // thread; value 1003 sends only the message.
                    scanHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.showConnectError();
                            view.showMessage(1, "跳转");
                        }
                    });
                    break;
                case 1003:
                    scanHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.showMessage(1, "跳转");
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Device picked in the list; its address is used to connect and bind, and its stored signal is
     * checked on code 139999.
     */
    private ICWDevice bleDevice;

    /**
     * Extra requestDateFlag attempts made in clearData, at most 3.
     */
    private int clearRetries = 0;

    /**
     * Built after a successful bind; clearData's start callback shows it.
     */
    private WMBleDevice boundDevice;

    /**
     * Extra device info reads after failures, at most 3; reset on success or when giving up.
     */
    private int bindRetries = 0;

    /**
     * The presenter hands itself to the view at once; bleManager and the adapter stay null until
     * onIntent runs.
     */
    public ScanPresenter(ScanContract.View2 view, IoTShoesService shoesService) {
        this.view = view;
        this.shoesService = shoesService;
        view.onSuccess(this);
    }

    @Override
    public void onIntent(Intent intent) {
        // The adapter and bleManager must be set before checkBluetooth, since it may call
        // startScan, which uses both.
        deviceList = new BluetoothDeviceAdapter();
        view.setDeviceAdapter(deviceList);
        bleManager = BleManager.getInstance(BaseApplication.Companion.getAppContext());
        checkBluetooth();
        deviceList.setOnItemClickListener(new OnItemClickListener<ICWDevice>() {
            @Override
            public void onItemClick(int i, ICWDevice icwDevice, View view) {
                bleDevice = icwDevice;
                stopScan();
                // With exactly one device listed, picking it connects; with more, the view shows
                // the list instead.
                if (deviceList.getDevices().size() == 1) {
                    ScanPresenter.this.view.onToast(1, "正在连接");
                    connect();
                } else {
                    ScanPresenter.this.view.showDeviceList();
                }
            }
        });
    }

    @Override
    public void startScan() {
        // Without permissions, the call returns silently and the view is not told.
        if (!bleManager.hasPermissions(BaseApplication.Companion.getAppContext())) {
            return;
        }
        if (!bleManager.isEnabled()) {
            view.showBluetoothOff();
            return;
        }
        // Even with Bluetooth on, enable must return true; otherwise the view is asked to enable
        // Bluetooth.
        if (bleManager.enable()) {
            if (!scanning) {
                scanning = true;
                // Clearing the list and the tick count gives each scan an empty list and a full
                // time limit.
                deviceList.clearDevices();
                scanCount = 0;
                scanHandler.sendEmptyMessage(17);
                bleManager.startScan(new DeviceCallback() {
                    @Override
                    public void onDevice(ICWDevice device) {
                        // Devices without a name are ignored.
                        if (device == null || device.getName() == null) {
                            return;
                        }
                        Log.d(TAG, "name=" + device.getName() + "address=" + device.getMacAddress());
                        // A known address only updates its signal, followed by a re-sort; an
                        // unknown address is appended.
                        if (!updateExistingDevice(device)) {
                            deviceList.addDevice(device);
                        } else {
                            deviceList.sortDevices();
                        }
                    }
                });
                view.showScanStarted();
                view.onToast(0, "正在扫描智能设备");
            } else {
                stopScan();
            }
        } else {
            view.requestEnableBluetooth();
            return;
        }
    }

    @Override
    public void stopScan() {
        scanCount = 0;
        // Removing pending ticks ends the timer loop, so the handler does not stop the scan a
        // second time.
        scanHandler.removeMessages(17);
        view.showMessage(0, "停止扫描");
        bleManager.stopScan();
        view.showScanResult(deviceList.getDevices().size() > 0);
        scanning = false;
    }

    @Override
    public void restartBluetooth() {
        view.showBluetoothOff();
    }

    // Refreshes the signal strength of a device already in the list, matched by address
    private boolean updateExistingDevice(ICWDevice device) {
        for (ICWDevice data : deviceList.getDevices()) {
            // Addresses match ignoring case, and the first match wins.
            if (data.getMacAddress().equalsIgnoreCase(device.getMacAddress())) {
                data.setRssi(device.getRssi());
                return true;
            }
        }
        return false;
    }

    @Override
    public void checkBluetooth() {
        // Without permissions, the view's Bluetooth flag is left unchanged.
        if (!bleManager.hasPermissions(BaseApplication.Companion.getAppContext())) {
            return;
        }
        if (bleManager.isEnabled()) {
            view.setBluetoothEnabled(true);
            startScan();
        } else {
            view.setBluetoothEnabled(false);
        }
    }

    public void connect() {
        connectDevice();
    }

    private void connectDevice() {
        try {
            // Any existing connection is dropped first; a failure there is ignored, so the connect
            // is still tried.
            bleManager.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // If no device was picked, bleDevice is null, and the exception is caught below, so
            // the view shows a connect error.
            bleManager.connect(bleDevice.getMacAddress(), connectListener);
        } catch (Exception e) {
            e.printStackTrace();
            view.showConnectError();
        }
    }

    private void clearData() {

        // requestDateFlag returns at once whether the request was accepted; its start callback
        // later runs on the scanHandler thread and shows boundDevice.
        boolean cleared = bleManager.requestDateFlag(new Date(), true, new BleCallbacks.StartListener() {
            @Override
            public void onStart() {
                scanHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        clearRetries = 0;
                        view.showMessage(1, "跳转");
                        view.showDevice(boundDevice);
                        CommonUtils.logMessage("iot", "clear data success");
                    }
                });

            }

            @Override
            public void onValue(int i) {
                CommonUtils.logMessage("iot", "clear data success");
            }
        });
        // A refused request is retried up to 3 more times. For example, refusals at counts 0, 1
        // and 2 retry, and the refusal at count 3 resets the count and gives up without telling
        // the view.
        if (!cleared && clearRetries < 3) {
            clearRetries++;
            clearData();
        } else {
            clearRetries = 0;
        }
    }

    private void readDeviceInfo() {
        bleManager.readDeviceInfo(new BleCallbacks.ValuesListener() {
            @Override
            public void onValues(int version, int build) {
                // A successful read resets the shared retry count and binds with relink 0.
                bindRetries = 0;
                bindDevice(version, build, 0);
            }

            @Override
            public void onValue(int i) {
                CommonUtils.logMessage("error_code:" + i, "WMBle");
                // Every failure value is logged and the read repeated. After the fourth failed
                // read, the count is reset and the view shows a connect error.
                if (bindRetries < 3) {
                    bindRetries++;
                    readDeviceInfo();
                } else {
                    bindRetries = 0;
                    view.showConnectError();
                }
            }
        });
    }

    /**
     * type and equipment carry the version and build read from the device. relink is 0 on the
     * first bind and 1 on the rebind after code 139999.
     */
    private void bindDevice(final int type, final int equipment, final int relink) {
        // The chip id comes from bleDevice.getMacAddress(); the name is fixed.
        shoesService.bindDevice(bleDevice.getMacAddress(), "示例智能跑鞋", type, equipment, relink).enqueue(
                new retrofit2.Callback<Resp<BindRebackBean>>() {
            @Override
            public void onResponse(Call<Resp<BindRebackBean>> call, Response<Resp<BindRebackBean>> response) {
                // isSuccessful accepts any 2xx status, but only exactly 200 reaches the body
                // checks; a 204, for example, falls to the branch that disconnects.
                if (response.isSuccessful() && response.code() == 200) {
                    if (response.body().getCode() == 1) {
                        WMBleDevice wmBleDevice = new WMBleDevice();
                        wmBleDevice.setChip_id(bleDevice.getMacAddress());
                        wmBleDevice.setChip_name("示例智能跑鞋");
                        boundDevice = wmBleDevice;
                        // When chip_status is 2, the device's data is cleared first and
                        // clearData's start callback shows the device; otherwise the device is
                        // shown at once.
                        boundDevice.setStatus(4114);
                        if (response.body().getData().getChip_status() != 2) {
                            view.showMessage(1, "跳转");
                            view.showDevice(wmBleDevice);
                        } else {
                            clearData();
                        }
                    } else if (response.body().getCode() == 139998) {
                        // Code 139998 reports the response and the failure message but keeps the
                        // BLE connection open, unlike the other failures.
                        view.onResponse3(0, response.body());
                        view.showMessage(1, "失败");
                    } else if (response.body().getCode() == 139999) {
                        // Rebind only when the device signal reaches the configured strength threshold
                        int rssi = -10;
                        // Settings 1 to 5 give thresholds -89, -77, -65, -53 and -41 with hints
                        // 10, 20, 40, 60 and 80; any other setting keeps -10 and 60.
                        int rssiHint = 60;
                        int run_shoe_signal_strength = PreferenceManager.INSTANCE.getRouter().getRun_shoe_signal_strength();
                        switch (run_shoe_signal_strength) {
                            case 1:
                                rssi = -89;
                                rssiHint = 10;
                                break;
                            case 2:
                                rssi = -77;
                                rssiHint = 20;
                                break;
                            case 3:
                                rssi = -65;
                                rssiHint = 40;
                                break;
                            case 4:
                                rssi = -53;
                                rssiHint = 60;
                                break;
                            case 5:
                                rssi = -41;
                                rssiHint = 80;
                                break;
                        }
                        // Example: with setting 3, a device stored at -70 is below -65, so the
                        // view gets hint 40 and the link drops; a device at -60 rebinds with
                        // relink 1.
                        if (bleDevice.getRssi() >= rssi) {
                            bindDevice(type, equipment, 1);
                        } else {
                            view.showSignalHint(rssiHint);
                            bleManager.disconnect();
                        }
                    } else {
                        // Any other body code, and any non-200 response below, reports the body,
                        // shows the failure message and disconnects.
                        view.onResponse3(0, response.body());
                        view.showMessage(1, "失败");
                        bleManager.disconnect();
                    }
                } else {
                    view.onResponse3(0, response.body());
                    view.showMessage(1, "失败");
                    bleManager.disconnect();
                }
            }

            @Override
            public void onFailure(Call<Resp<BindRebackBean>> call, Throwable t) {
                // A network failure reports key 1 with an empty Resp, unlike the key 0 used for
                // server replies, and also shows a connect error.
                view.onResponse3(1, new Resp<BindRebackBean>());
                view.showMessage(1, "失败");
                view.showConnectError();
                bleManager.disconnect();
            }
        });
    }
}
