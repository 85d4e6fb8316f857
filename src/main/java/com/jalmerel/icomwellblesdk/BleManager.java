/*
 * Public entry point of the SDK: a process-wide singleton that forwards each Bluetooth call to the
 * shared BleController and adds a permission check. Construction obtains the controller, the
 * adapter and the UpgradeManager from the application context. The controller in turn binds
 * BLEService, so connect and disconnect work only once that binding has completed. Every command
 * returns the controller's result, and failures are also reported through the listener passed in.
 */
package com.jalmerel.icomwellblesdk;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.jalmerel.icomwellblesdk.callback.BleCallbacks;
import com.jalmerel.icomwellblesdk.callback.ConnectionCallback;
import com.jalmerel.icomwellblesdk.callback.DeviceCallback;

import java.util.Date;

public class BleManager {

    /**
     * Static, so every BleManager shares one controller; init assigns it only once.
     */
    private static BleController controller;
    private static volatile BleManager instance;
    private BluetoothAdapter bluetoothAdapter;
    private com.jalmerel.icomwellblesdk.upgrade.UpgradeManager upgradeManager;

    /**
     * Double-checked locking on the volatile field; only the first caller's context is used,
     * converted to the application context.
     */
    public static BleManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BleManager.class) {
                if (instance == null) {
                    instance = new BleManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private BleManager(Context context) {
        init(context);
    }

    /**
     * Obtaining the controller here is what binds BLEService, so calling getInstance early gives
     * the binding time to complete before commands are sent.
     */
    private void init(Context context) {
        if (controller == null) {
            controller = BleController.getInstance(context);
        }
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        if (upgradeManager == null) {
            upgradeManager = com.jalmerel.icomwellblesdk.upgrade.UpgradeManager.getInstance(context);
        }
    }

    public boolean isEnabled() {
        return controller.isEnabled();
    }

    /**
     * Each command method below returns false, after its listener has received 402 or 401, when
     * the adapter is off or no device is connected; otherwise it returns the service's result.
     */
    public boolean startCalibration(BleCallbacks.ConnectionListener connectionListener) {
        return controller.startCalibration(connectionListener);
    }

    public boolean sendBasicCommand(BleCallbacks.ErrorListener connectionListener) {
        return controller.sendBasicCommand(connectionListener);
    }

    public boolean queryRunningLightStatus(BleCallbacks.LightListener lightListener) {
        return controller.queryRunningLightStatus(lightListener);
    }

    public boolean querySwingLightStatus(BleCallbacks.VibrationListener vibrationListener) {
        return controller.querySwingLightStatus(vibrationListener);
    }

    public boolean readDeviceInfo(BleCallbacks.ValuesListener sportsDataListener) {
        return controller.readDeviceInfo(sportsDataListener);
    }

    /**
     * Results reach scanCallback only for devices whose names pass the controller's filter.
     */
    public boolean startScan(DeviceCallback scanCallback) {
        return controller.startScan(scanCallback);
    }

    /**
     * Opens a connection to the device at macAddress; the outcome goes to connectionCallback.
     */
    public boolean connect(String macAddress, ConnectionCallback connectionCallback) {
        return controller.connect(macAddress, connectionCallback);
    }

    public boolean requestDate(Date date, BleCallbacks.ProgressListener progresListener) {
        return controller.requestDate(date, progresListener);
    }

    public boolean syncDateTime(Date date, BleCallbacks.StartListener connectionCallback) {
        return controller.syncDateTime(date, connectionCallback);
    }

    /**
     * Unlike syncDateTime, passes alarmFlag through to the device time sync; both record command
     * code 0x03.
     */
    public boolean requestDateFlag(Date date, boolean alarmFlag, BleCallbacks.StartListener connectionCallback) {
        return controller.requestDateFlag(date, alarmFlag, connectionCallback);
    }

    /**
     * The start date's day of month is handed to the packet handler before the sync request is
     * sent.
     */
    public boolean requestDateRange(Date startTime, Date endTime, BleCallbacks.SportsDataListener connectionCallback) {
        return controller.requestDateRange(startTime, endTime, connectionCallback);
    }

    public boolean setRunningLightEffect(boolean lightStatus, BleCallbacks.DualBooleanListener booleanCallBack) {
        return controller.setRunningLightEffect(lightStatus, booleanCallBack);
    }

    public boolean setSwingLightEffect(boolean vibrationStatus, BleCallbacks.BooleanPairListener booleanCallBack) {
        return controller.setSwingLightEffect(vibrationStatus, booleanCallBack);
    }

    public boolean stopScan() {
        return controller.stopScan();
    }

    public void disconnect() {
        controller.disconnect();
    }

    public boolean enable() {
        return controller.enable();
    }

    /**
     * Requires coarse location, BLUETOOTH and BLUETOOTH_ADMIN to all be granted, and any one
     * denied gives false; it only checks and never requests permissions.
     */
    public boolean hasPermissions(Context context) {
        int accessCoarseLocationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        int permissionBluetooth = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH);
        int permissionBluetoothAdmin = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN);

        return accessCoarseLocationPermission == PackageManager.PERMISSION_GRANTED
                && permissionBluetooth == PackageManager.PERMISSION_GRANTED
                && permissionBluetoothAdmin == PackageManager.PERMISSION_GRANTED;
    }
}
