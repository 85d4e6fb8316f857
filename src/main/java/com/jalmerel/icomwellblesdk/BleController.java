/*
 * Coordinates the SDK's Bluetooth Low Energy work as a process-wide singleton. It owns the adapter
 * for scanning, binds BLEService for connections and commands, and routes device replies. Each
 * command method first checks the adapter and the bound service. It then records a command code
 * and listener in shared fields before handing the request to the service. When a reply arrives,
 * analyzeResponse verifies its framing and passes it, with the recorded code and listener, to the
 * PacketHandler, so only the most recent request is matched to a reply. A separate three-second
 * timer can report a timeout to a listener until cancelTimeout stops it.
 */
package com.jalmerel.icomwellblesdk;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.jalmerel.icomwellblesdk.callback.BleCallbacks;
import com.jalmerel.icomwellblesdk.callback.ConnectionCallback;
import com.jalmerel.icomwellblesdk.callback.DeviceCallback;
import com.jalmerel.icomwellblesdk.model.ICWDevice;
import com.jalmerel.icomwellblesdk.packet.HexUtil;
import com.jalmerel.icomwellblesdk.packet.Packet;
import com.jalmerel.icomwellblesdk.packet.PacketHandler;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class BleController {
    private static final String TAG = "c";

    /**
     * Only the application context taken in getInstance is stored, so this static reference does
     * not keep an Activity alive.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile BleController instance;
    /**
     * Command code of the most recent request; analyzeResponse hands it to the PacketHandler so
     * the reply is interpreted for that command, and each new request overwrites it.
     */
    private int commandCode;
    private Context context;
    private BluetoothAdapter adapter;
    private BLEService service;
    private DeviceCallback scanCallback;
    /**
     * Listener of the most recent request, overwritten by each command method and handed to the
     * PacketHandler together with the reply.
     */
    private BleCallbacks.ValueListener pendingCallback;
    private PacketHandler responseHandler;
    /**
     * Created lazily by startResponseTimer and dropped by cancelTimeout, because a cancelled
     * java.util.Timer cannot schedule new tasks.
     */
    private Timer timeoutTimer;
    /**
     * Codes delivered through the listeners' onValue: 400 when the response timer expires, 401
     * when no connected service is bound, 402 when the adapter is off.
     */
    private final int TIMEOUT_ERROR = 400;
    private final int DEVICE_NOT_CONNECTED = 401;
    private final int BLUETOOTH_DISABLED = 402;

    /**
     * 校验响应包的状态、校验和与长度
     */
    private boolean verifyResponse(byte[] value) {
        try {
            Packet packet = new Packet(value);
            // Only statuses 0x01 and 0x02 are accepted; anything else fails before the checksum is
            // computed.
            if (packet.getStatus() != 0x02 && packet.getStatus() != 0x01) {
                Log.e(TAG, "command status error, status " + HexUtil.bytesToHex((new byte[]{packet.getStatus()})));
                return false;
            }
            // The checksum is the sum of header, length, status, command and every content byte,
            // kept to its low 8 bits by the byte compound assignment. Example: header 0x10, length
            // 0x03, status 0x01, command 0x02, content {0x05} sums to 0x1B, and the length field
            // must equal 2 + 1 = 3.
            byte sum = 0;
            byte contentLength = 2;//命令字和命令状态所占的长度
            byte[] content = packet.getContent();
            // A null or empty content leaves the expected length at 2 and adds nothing to the sum.
            if (content != null && content.length > 0) {
                contentLength += content.length;
                for (byte b : content) {
                    sum += b;
                }
            }
            sum += packet.getHeader() + packet.getLength() + packet.getStatus() + packet.getCommand();
            if (packet.getChecksum() != sum) {
                Log.e(TAG, "check digit error, should be " + HexUtil.bytesToHex((new byte[]{sum})));
                return false;
            }
            if (packet.getLength() != contentLength) {
                Log.e(TAG, "data length error, should be " + HexUtil.bytesToHex((new byte[]{contentLength})));
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private BleController(Context context) {
        this.context = context;
        init();
    }

    /**
     * Double-checked locking on the volatile field creates a single controller; the context of the
     * first call is the one kept, and later contexts are ignored.
     */
    static BleController getInstance(Context context) {
        if (instance == null) {
            synchronized (BleController.class) {
                if (instance == null) {
                    instance = new BleController(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private void init() {
        this.responseHandler = new PacketHandler();
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            adapter = bluetoothManager.getAdapter();
        }
        Intent intent = new Intent(context, BLEService.class);
        // Binding is asynchronous. The service field stays null until onServiceConnected runs, so
        // command methods report DEVICE_NOT_CONNECTED in the meantime, while connect and
        // disconnect, which call the service directly, need the binding to have completed.
        context.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Gives the singleton to the service as its command handler and to the
                // PacketHandler as its connection, linking both to this controller.
                BleController.this.service = ((BLEService.LocalBinder) service).getService();
                BleController.this.service.setCommandHandler(instance);
                BleController.this.responseHandler.setConnection(instance);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing the reference makes later commands fail the connection check instead of
                // reaching a service that is gone.
                BleController.this.service = null;
            }
        }, Context.BIND_AUTO_CREATE);

        Log.i("BLE_SDK", "**********************************");
        Log.i("BLE_SDK", "**********************************");
        Log.i("BLE_SDK", "**** Android-BLE-SDK   V1.0.2 ****");
        Log.i("BLE_SDK", "**********************************");
        Log.i("BLE_SDK", "**********************************");
    }

    /**
     * 启动超时计时器
     *
     * @param connectionListener:指令对应的回调
     */
    public void startResponseTimer(final BleCallbacks.ValueListener connectionListener) {
        // Reuses the existing Timer, so several pending timeouts can share it; a new Timer is made
        // only after cancelTimeout has dropped the old one.
        if (timeoutTimer == null) {
            timeoutTimer = new Timer();
        }
        timeoutActive = true;
        // One-shot task after 3000 ms that clears timeoutActive and reports TIMEOUT_ERROR (400) to
        // the given listener on the Timer's own thread, not the caller's.
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.e("BLEService", "response timer is up, return false");
                timeoutActive = false;
                connectionListener.onValue(TIMEOUT_ERROR);
            }
        }, 3000);
    }

    /**
     * 获取当前设备的蓝牙开关状态
     */
    boolean isEnabled() {
        return adapter.isEnabled();
    }

    /**
     * Pattern shared by every command method: reject with BLUETOOTH_DISABLED (402) if the adapter
     * is off, or with DEVICE_NOT_CONNECTED (401) if the service is unbound or disconnected.
     * Otherwise store the command code (0x1b here) and listener before sending, so any reply is
     * matched to this request. Rejections call the listener, then return false.
     */
    boolean startCalibration(BleCallbacks.ConnectionListener valueListener) {
        if (!isEnabled()) {
            Log.w(TAG, "bluetooth disable");
            valueListener.onValue(BLUETOOTH_DISABLED);
            return false;
        }
        if (service == null || !service.isConnected()) {
            Log.w(TAG, "device not connected");
            valueListener.onValue(DEVICE_NOT_CONNECTED);
            return false;
        }
        this.commandCode = 0x1b;
        this.pendingCallback = valueListener;
        return service.startCalibration(valueListener);
    }

    boolean sendBasicCommand(BleCallbacks.ErrorListener valueListener) {
        if (!isEnabled()) {
            Log.w(TAG, "bluetooth disable");
            valueListener.onValue(BLUETOOTH_DISABLED);
            return false;
        }
        if (service == null || !service.isConnected()) {
            Log.w(TAG, "device not connected");
            valueListener.onValue(DEVICE_NOT_CONNECTED);
            return false;
        }
        this.commandCode = 0x01;
        this.pendingCallback = valueListener;
        return service.sendBasicCommand(valueListener);
    }

    boolean queryRunningLightStatus(BleCallbacks.LightListener valueListener) {
        if (!isEnabled()) {
            Log.w(TAG, "bluetooth disable");
            valueListener.onValue(BLUETOOTH_DISABLED);
            return false;
        }
        if (service == null || !service.isConnected()) {
            Log.w(TAG, "device not connected");
            valueListener.onValue(DEVICE_NOT_CONNECTED);
            return false;
        }
        // 0x18 is also the code recorded by setRunningLightEffect, so status queries and light
        // changes are dispatched the same way.
        this.commandCode = 0x18;
        this.pendingCallback = valueListener;
        return service.queryRunningLightStatus(valueListener);
    }

    boolean querySwingLightStatus(BleCallbacks.VibrationListener valueListener) {
        if (!isEnabled()) {
            Log.w(TAG, "bluetooth disable");
            valueListener.onValue(BLUETOOTH_DISABLED);
            return false;
        }
        if (service == null || !service.isConnected()) {
            Log.w(TAG, "device not connected");
            valueListener.onValue(DEVICE_NOT_CONNECTED);
            return false;
        }
        // Shares code 0x19 with setSwingLightEffect.
        this.commandCode = 0x19;
        this.pendingCallback = valueListener;
        return service.querySwingLightStatus(valueListener);
    }

    boolean readDeviceInfo(BleCallbacks.ValuesListener valueListener) {
        if (!isEnabled()) {
            Log.w(TAG, "bluetooth disable");
            valueListener.onValue(BLUETOOTH_DISABLED);
            return false;
        }
        if (service == null || !service.isConnected()) {
            Log.w(TAG, "device not connected");
            valueListener.onValue(DEVICE_NOT_CONNECTED);
            return false;
        }
        this.commandCode = 0x02;
        this.pendingCallback = valueListener;
        return service.readDeviceInfo(valueListener);
    }

    /**
     * 查找设备
     */
    boolean startScan(DeviceCallback scanCallback) {
        // Stores the listener that leScanCallback reports to; a second scan replaces the earlier
        // listener for all later results.
        this.scanCallback = scanCallback;
        return adapter.startLeScan(leScanCallback);
    }

    boolean connect(String macAddress, ConnectionCallback connectionCallback) {
        // Calls the bound service without the enabled and connection checks used by the command
        // methods.
        return service.connect(macAddress, connectionCallback);
    }

    boolean requestDate(Date date, BleCallbacks.ProgressListener progressListener) {
        if (!isEnabled()) {
            Log.w(TAG, "bluetooth disable");
            progressListener.onValue(BLUETOOTH_DISABLED);
            return false;
        }
        if (service == null || !service.isConnected()) {
            Log.w(TAG, "device not connected");
            progressListener.onValue(DEVICE_NOT_CONNECTED);
            return false;
        }
        // Code 0x10 is recorded while the service is asked for the total steps of the given date.
        this.commandCode = 0x10;
        this.pendingCallback = progressListener;
        return service.readTotalSteps(date, progressListener);
    }

    boolean syncDateTime(Date date, BleCallbacks.StartListener startListener) {
        if (!isEnabled()) {
            Log.w(TAG, "bluetooth disable");
            startListener.onValue(BLUETOOTH_DISABLED);
            return false;
        }
        if (service == null || !service.isConnected()) {
            Log.w(TAG, "device not connected");
            startListener.onValue(DEVICE_NOT_CONNECTED);
            return false;
        }
        // Same code 0x03 and service call as requestDateFlag, with the alarm flag fixed to false.
        this.commandCode = 0x03;
        this.pendingCallback = startListener;
        return service.syncDateTime(date, false, startListener);
    }

    boolean requestDateRange(Date startDate, Date endDate, BleCallbacks.SportsDataListener sportsDataListener) {
        if (!isEnabled()) {
            Log.w(TAG, "bluetooth disable");
            sportsDataListener.onValue(BLUETOOTH_DISABLED);
            return false;
        }
        if (service == null || !service.isConnected()) {
            Log.w(TAG, "device not connected");
            sportsDataListener.onValue(DEVICE_NOT_CONNECTED);
            return false;
        }
        this.commandCode = 0x1c;
        this.pendingCallback = sportsDataListener;
        // The start date's day of month (Date.getDate, 1 to 31) reaches the PacketHandler before
        // the request is sent, so it is set before any sync reply is dispatched.
        responseHandler.setDay(startDate.getDate());
        return service.syncSportData(startDate, endDate, sportsDataListener);
    }

    boolean requestDateFlag(Date date, boolean alarmFlag, BleCallbacks.StartListener startListener) {
        if (!isEnabled()) {
            Log.w(TAG, "bluetooth disable");
            startListener.onValue(BLUETOOTH_DISABLED);
            return false;
        }
        if (service == null || !service.isConnected()) {
            Log.w(TAG, "device not connected");
            startListener.onValue(DEVICE_NOT_CONNECTED);
            return false;
        }
        this.commandCode = 0x03;
        this.pendingCallback = startListener;
        return service.syncDateTime(date, alarmFlag, startListener);
    }

    boolean setRunningLightEffect(boolean lightStatus, BleCallbacks.DualBooleanListener booleanCallBack) {
        if (!isEnabled()) {
            Log.w(TAG, "bluetooth disable");
            booleanCallBack.onValue(BLUETOOTH_DISABLED);
            return false;
        }
        if (service == null || !service.isConnected()) {
            Log.w(TAG, "device not connected");
            booleanCallBack.onValue(DEVICE_NOT_CONNECTED);
            return false;
        }
        this.commandCode = 0x18;
        this.pendingCallback = booleanCallBack;
        return service.setRunningLightEffect(lightStatus, booleanCallBack);
    }

    boolean setSwingLightEffect(boolean vibrationStatus, BleCallbacks.BooleanPairListener booleanCallBack) {
        if (!isEnabled()) {
            Log.w(TAG, "bluetooth disable");
            booleanCallBack.onValue(BLUETOOTH_DISABLED);
            return false;
        }
        if (service == null || !service.isConnected()) {
            Log.w(TAG, "device not connected");
            booleanCallBack.onValue(DEVICE_NOT_CONNECTED);
            return false;
        }
        this.commandCode = 0x19;
        this.pendingCallback = booleanCallBack;
        return service.setSwingLightEffect(vibrationStatus, booleanCallBack);
    }

    /**
     * 匹配数据
     */
    boolean analyzeResponse(byte[] value) {
        // Logs the raw reply in hex on every call.
        Log.e(TAG, "analyzeResponse :" + HexUtil.bytesToHex(value));
        // Short-circuits: the PacketHandler sees the packet, with the stored command code and
        // listener, only if verifyResponse accepts it; otherwise the result is false.
        return verifyResponse(value) && responseHandler.dispatchPacket(value, commandCode, pendingCallback);
    }

    /**
     * 打开蓝牙
     */
    boolean enable() {
        return adapter.enable();
    }

    /**
     * 停止扫描蓝牙
     */
    boolean stopScan() {
        // Always returns true, since stopLeScan reports no result.
        adapter.stopLeScan(leScanCallback);
        return true;
    }

    /**
     * 断开蓝牙操作
     */
    void disconnect() {
        service.disconnect();
    }

    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Reports only devices whose name is non-empty and either starts with ICW in any
            // letter case or equals dfutarg ignoring case. Each match is wrapped in a new
            // ICWDevice with its address and signal strength.
            if (!TextUtils.isEmpty(device.getName()) && (device.getName().toUpperCase().startsWith("ICW")
                    || device.getName().toLowerCase().equals("dfutarg"))) {
                ICWDevice icwDevice = new ICWDevice();
                icwDevice.setName(device.getName());
                icwDevice.setMacAddress(device.getAddress());
                icwDevice.setRssi(rssi);
                scanCallback.onDevice(icwDevice);
            }
        }
    };

    /**
     * Set by startResponseTimer and cleared when the task fires; cancelTimeout acts only while it
     * is set.
     */
    private boolean timeoutActive = false;

    /**
     * Cancels every task on the shared Timer and drops it, so the next startResponseTimer builds a
     * fresh one; always returns true.
     */
    public boolean cancelTimeout() {
        if (timeoutActive && timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        return true;
    }
}
