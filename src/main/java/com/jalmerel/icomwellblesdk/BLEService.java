/*
 * An Android bound service that keeps one BLE GATT link to a device chosen by MAC address, writes
 * command bytes built by CommandFactory and passes each notification to a BleController. connect()
 * stores the address and start time, arms a 60 s timeout and has the controller scan. When a
 * scanned device matches, connectGatt opens GATT, onConnectionStateChange starts service discovery
 * and onServicesDiscovered picks the characteristics. enableNotifications then writes both client
 * configuration descriptors on a retrying scheduler, and onDescriptorWrite reports 1000 and starts
 * a 6 s heartbeat once both are confirmed. Public command methods store the command and listener,
 * start the controller's response timer and write 100 ms later on a Timer thread; link and adapter
 * events reach the caller as integer codes through one ValueCallback2.
 */
package com.jalmerel.icomwellblesdk;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jalmerel.icomwellblesdk.callback.BleCallbacks;
import com.jalmerel.icomwellblesdk.callback.DeviceCallback;
import com.jalmerel.icomwellblesdk.callback.ValueCallback2;
import com.jalmerel.icomwellblesdk.model.ICWDevice;
import com.jalmerel.icomwellblesdk.packet.CommandFactory;
import com.jalmerel.icomwellblesdk.packet.HexUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 通过回调方式对其它对象提供调用服务，因此回调方法运行在子线程
 */
public class BLEService extends Service {

    private static final String TAG = "BLEService";

    private Context context;

    private final int errorNotConnected = 401;
    private final int errorWriteFailed = 402;

    private LocalBinder binder;
    /**
     * Obtained once in onCreate; stays null if getSystemService returns no BluetoothManager.
     */
    private BluetoothAdapter adapter;
    /**
     * Current GATT client: set in the scan callback in connectGatt and set back to null by
     * disconnect, so the write paths check it before use.
     */
    private BluetoothGatt gatt;
    /**
     * Receives integer codes: 1000 after both descriptors are confirmed, 1001 on DFU discovery,
     * 1002 on timeout or a failed connect past the window, 1003 when the adapter turns off, 1004
     * when it turns on, 1005 on a lost link, and 1006 when notification setup gives up.
     */
    private ValueCallback2 connectionStateListener;

    /**
     * 类型 应用模式或DFU模式
     */
    private boolean applicationMode = true;
    /**
     * 蓝牙连接状态: 10000 未连接, 10002 已连接, 10003 DFU模式
     */
    private int connectionState = 10000;
    /**
     * 蓝牙广播状态: 20001 开启, 20002 正在关闭
     */
    private int broadcastState = 20001;

    /**
     * mac地址
     */
    private String macAddress = "";

    /**
     * Filled in onServicesDiscovered: primary write from commandWriteUuid, notify A from
     * commandNotifyUuid, secondary write from dataNotifyUuid and notify B from dataWriteUuid;
     * notifications are enabled on A and B, and data commands go to the secondary write.
     */
    private BluetoothGattCharacteristic primaryWriteCharacteristic;
    private BluetoothGattCharacteristic secondaryWriteCharacteristic;
    private BluetoothGattCharacteristic notifyCharacteristicA;
    private BluetoothGattCharacteristic notifyCharacteristicB;

    /**
     * Kept so that onDescriptorWrite can tell, by identity, which of the two descriptor writes it
     * is confirming.
     */
    private BluetoothGattDescriptor notifyDescriptorA;
    private BluetoothGattDescriptor notifyDescriptorB;

    /**
     * Both must be true before the link is reported ready; they are reset before each notification
     * setup round.
     */
    private boolean descriptorAWritten = false;
    private boolean descriptorBWritten = false;

    /**
     * Last command built by a public method and its listener; each call overwrites them, so only
     * the latest request is held here.
     */
    private byte[] pendingCommand;
    private BleCallbacks.ValueListener pendingResultCallback;

    /**
     * writeTimer is created once and reused; the heartbeat and connect timers are cancelled and
     * nulled so that the next start makes a fresh Timer, since a cancelled Timer takes no new
     * tasks.
     */
    private Timer writeTimer;
    private Timer heartbeatTimer;
    private Timer connectTimer;

    /**
     * Wall-clock milliseconds of the latest connect(); an error disconnect within 60 s of it
     * reconnects instead of reporting failure.
     */
    private long connectStartTime = 0;
    private BleController commandHandler;

    /**
     * Bound to the main looper, so the heartbeat that the Timer thread posts as message 2000 is
     * written from the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2000: // 心跳消息
                    byte[] data = commandFactory.createHeartbeatCommand();
                    sendCommand(primaryWriteCharacteristic, data);
                    break;
            }
        }
    };
    private CommandFactory commandFactory;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "service onCreate");
        // Binder and factory are made here so that onBind and the command methods find them; the
        // adapter state receiver is registered for the life of the service.
        binder = new LocalBinder();
        commandFactory = new CommandFactory();
        final BluetoothManager b = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        if (b != null) {
            adapter = b.getAdapter();
        }
        registerStateReceiver();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Controller that scans, parses notifications and times responses; it must be set before
     * connect or any command, because those paths call it without a null check.
     */
    public void setCommandHandler(BleController controller) {
        commandHandler = controller;
    }

    /**
     * True only in state 10002; the DFU state 10003 does not count as connected.
     */
    public boolean isConnected() {
        return connectionState == 10002;
    }

    /**
     * 设置回调
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            final byte[] data = characteristic.getValue();
            commandHandler.analyzeResponse(data);
        }

        ;

        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        ;

        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        ;

        // On GATT_SUCCESS, a connect starts service discovery, and a disconnect closes the client
        // and reports 1005 unless the adapter is turning off. On an error status with a
        // disconnect, the link is torn down and reopened while under 60 s have passed since
        // connect(). After that, 1005 is reported for status 8 and 1002 otherwise.
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            Log.i(TAG, "连接状态改变: status = " + status + ", new status = " + newState);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothGatt.STATE_CONNECTED) {  //2
                    connectionState = 10002;
                    Log.i(TAG, "discover service " + gatt.discoverServices());
                } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {   //0 代表断开
                    retryCount = 0;
                    connectionState = 10000;
                    // refreshGattCache works on the gatt field, which is still set at this point,
                    // so it must run before the close.
                    refreshGattCache();
                    BLEService.this.gatt.close();
                    // The adapter is going off: the STATE_OFF broadcast sends 1003 instead, so no
                    // link-lost code is sent here.
                    if (broadcastState == 20002) {
                        //蓝牙关闭
                        return;
                    }
                    Log.i(TAG, "被动断开蓝牙连接");
                    if (connectionStateListener == null) {
                        return;
                    }
                    connectionStateListener.onValue(1005);
                } else if (status == 8) {
                    if(connectionStateListener == null){
                        return;
                    }
                    connectionStateListener.onValue(1005);
                }
            } else {

                retryCount = 0;

                if (newState == BluetoothGatt.STATE_DISCONNECTED) {   //0 代表断开
                    connectionState = 10000;
                    disconnect();
                    //如果还没有到超时阶段
                    if (new Date().getTime() - connectStartTime < 60 * 1000) {
                        Log.i(TAG, "未达到超时,直接重连");
                        connectGatt();
                        return;
                    }

                    // Stops the connect timer and clears connectTimedOut before the failure code
                    // is chosen.
                    cancelConnectTimeout();

                    //8: 连接超时
                    if (status == 8) {
                        if (connectionStateListener != null) {
                            connectionStateListener.onValue(1005);
                        }
                        return;
                    }

                    if (connectionStateListener != null) {
                        connectionStateListener.onValue(1002);
                    }
                }

            }

        }

        // Runs once per descriptor write. The link is announced only when both descriptors are
        // confirmed, the scheduler is still running (the retry loop has not given up), a listener
        // exists and the state is 10002. The scheduler is then shut down in every case, so the
        // retry task stops rewriting descriptors.
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (notifyDescriptorA == descriptor) {
                descriptorAWritten = true;
            }
            if (notifyDescriptorB == descriptor) {
                descriptorBWritten = true;
            }
            if (descriptorAWritten && descriptorBWritten) {
                if (!scheduler.isShutdown() && connectionStateListener != null && connectionState == 10002) {
                    connectionStateListener.onValue(1000);
                    startHeartbeat();
                    cancelConnectTimeout();
                    Log.e(TAG, "setNotifyEnable succ,connect succ");
                }
                scheduler.shutdown();
                retryCount = 0;
            }
        }

        ;

        //当服务发现的时候执行的回调
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            //找出我们感兴趣的服务和特征（UUID识别）
            List<BluetoothGattService> services = gatt.getServices();
            if (services == null || services.size() <= 0) {
                return;
            }
            for (BluetoothGattService service : services) {
                if (service.getUuid().equals(GattUuids.mainServiceUuid)) {
                    List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                    if (characteristics != null && characteristics.size() > 0) {
                        for (BluetoothGattCharacteristic characteristic : characteristics) {
                            if (characteristic.getUuid().equals(GattUuids.commandWriteUuid)) {
                                primaryWriteCharacteristic = characteristic;
                            } else if (characteristic.getUuid().equals(GattUuids.commandNotifyUuid)) {
                                notifyCharacteristicA = characteristic;
                            } else if (characteristic.getUuid().equals(GattUuids.dataNotifyUuid)) {
                                secondaryWriteCharacteristic = characteristic;
                            } else if (characteristic.getUuid().equals(GattUuids.dataWriteUuid)) {
                                notifyCharacteristicB = characteristic;
                            }
                        }
                        // Reset before setup so that confirmations from an earlier round cannot
                        // count.
                        descriptorAWritten = false;
                        descriptorBWritten = false;
                        // Needs both notify characteristics to have been found, because
                        // enableNotifications reads their descriptors.
                        enableNotifications(notifyCharacteristicA, notifyCharacteristicB);
                    }
                } else if (service.getUuid().equals(GattUuids.dfuServiceUuid)) {
                    List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                    if (characteristics != null && characteristics.size() > 0) {
                        for (BluetoothGattCharacteristic characteristic : characteristics) {
                            Log.i(TAG, "characteristic = " + characteristic.getUuid());
                            if (characteristic.getUuid().equals(GattUuids.applicationCharacteristicUuid)) {
                                Log.i(TAG, "found application characteristic");
                                applicationMode = true;
                            } else if (characteristic.getUuid().equals(GattUuids.dfuControlPointUuid) || characteristic.getUuid().equals(GattUuids.dfuPacketUuid)) {
                                Log.i(TAG, "found dfu characteristic");
                                // A DFU control point or packet characteristic puts the service in
                                // state 10003, reports 1001 and cancels the timeout, with no
                                // notification setup.
                                applicationMode = false;
                                connectionState = 10003;
                                connectionStateListener.onValue(1001);
                                cancelConnectTimeout();
                                Log.e(TAG, "connect succ,device in DFU");
                            }

                        }
                    }
                }
            }
        }

        ;
    };
    /**
     * Single-thread scheduler for descriptor retries; it is shut down on success, on giving up and
     * by disconnect, and recreated by enableNotifications when needed.
     */
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * Counts descriptor-write rounds; it is reset by command writes, disconnect, connection
     * changes and completed setup.
     */
    private int retryCount = 0;

    /**
     * Turns on local notification for both characteristics, loads their descriptors with the
     * enable value, then writes them from the scheduler every second. Each round writes A, waits
     * 1.2 s and writes B. The task keeps repeating after both writes are accepted; only
     * onDescriptorWrite stops it, once both are confirmed.
     */
    private synchronized void enableNotifications(BluetoothGattCharacteristic notifyCharacteristicA, BluetoothGattCharacteristic notifyCharacteristicB) {
        gatt.setCharacteristicNotification(notifyCharacteristicA, true);
        final BluetoothGattDescriptor descriptorA = notifyCharacteristicA.getDescriptor(GattUuids.clientConfigDescriptorUuid);
        descriptorA.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        notifyDescriptorA = descriptorA;

        gatt.setCharacteristicNotification(notifyCharacteristicB, true);
        final BluetoothGattDescriptor descriptorB = notifyCharacteristicB.getDescriptor(GattUuids.clientConfigDescriptorUuid);
        descriptorB.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        notifyDescriptorB = descriptorB;

        // A shut-down executor rejects new tasks, so a fresh one is made for each new setup round.
        if (scheduler.isShutdown()) {
            scheduler = Executors.newScheduledThreadPool(1);
        }

        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Every round increments the count, but the give-up check runs only when a write
                // call was refused. Because each run sleeps 1.2 s, longer than the 1 s period,
                // rounds run back to back; a refused write in round 5 or later gives 5 > 4.
                retryCount += 1;
                boolean aWrited = gatt.writeDescriptor(descriptorA);
                boolean bWrited = false;
                try {
                    Thread.sleep(1200);
                    bWrited = gatt.writeDescriptor(descriptorB);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    if (scheduler != null) {
                        scheduler.shutdown();
                    }
                }
                if (aWrited && bWrited) {
                    return;
                }
                // Gives up: disconnects, reconnects unless the 60 s timeout has already fired, and
                // reports 1006.
                if (retryCount > 4) {
                    scheduler.shutdown();
                    Log.e(TAG, "setNotifyEnable time more than 4, to disconnect");
                    disconnect();
                    if (!connectTimedOut) {
                        connectGatt();
                    }
                    if (connectionStateListener != null) {
                        connectionStateListener.onValue(1006);
                    }
                    retryCount = 0;
                }
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * 写入指令
     */
    private boolean sendCommand(BluetoothGattCharacteristic characteristic, byte[] data) {
        writeCommand(characteristic, data);
        return true;
    }

    /**
     * 延迟写入指令
     */
    private boolean sendCommandDelayed(final BluetoothGattCharacteristic characteristic, final byte[] data, final BleCallbacks.ValueListener listener) {
        commandHandler.startResponseTimer(listener);
        if (writeTimer == null) {
            writeTimer = new Timer();
        }
        writeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                writeCommandWithCallback(characteristic, data, listener);
            }
        }, 100);
        return true;
    }

    /**
     * 写入指令
     */
    private boolean writeCommand(BluetoothGattCharacteristic characteristic, byte[] data) {
        if (gatt == null || connectionState != 10002) {
            Log.e(TAG, "write command gatt is null or connection is lost");
            stopHeartbeat();
            commandHandler.cancelTimeout();
            return false;
        }
        characteristic.setValue(data);
        boolean status = gatt.writeCharacteristic(characteristic);
        // Any accepted write request also clears the descriptor retry count.
        retryCount = 0;
        return status;
    }

    /**
     * 写入指令
     */
    private boolean writeCommandWithCallback(BluetoothGattCharacteristic characteristic, byte[] data, BleCallbacks.ValueListener listener) {
        if (gatt == null || connectionState != 10002) {
            Log.e(TAG, "write command gatt is null or connection is lost");
            stopHeartbeat();
            commandHandler.cancelTimeout();
            listener.onValue(401);
            return false;
        }
        characteristic.setValue(data);
        boolean status = gatt.writeCharacteristic(characteristic);
        Log.i(TAG, "write command " + HexUtil.toHexString(data) + " " + status);
        retryCount = 0;
        if (!status) {
            listener.onValue(402);
        }
        return status;
    }

    /**
     * Follows the adapter state. Turning off is recorded so that the following disconnect callback
     * stays silent. On reports 1004; off drops any link, forces state 10000 and reports 1003.
     */
    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                return;
            }
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            switch (state) {
                case BluetoothAdapter.STATE_TURNING_ON:
                    Log.e(TAG, "收到蓝牙正在开启广播");
                    break;
                case BluetoothAdapter.STATE_ON:
                    Log.e(TAG, "收到蓝牙开启广播");
                    broadcastState = 20001;
                    if (connectionStateListener != null) {
                        connectionStateListener.onValue(1004);
                    }
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    Log.e(TAG, "收到蓝牙正在关闭广播");
                    broadcastState = 20002;
                    break;
                case BluetoothAdapter.STATE_OFF:
                    Log.e(TAG, "收到蓝牙关闭广播");
                    if (connectionState == 10001 || connectionState == 10002) {
                        disconnect();
                    }
                    connectionState = 10000;
                    if (connectionStateListener != null) {
                        connectionStateListener.onValue(1003);
                    }
                    break;
            }
        }
    };

    //注册蓝牙状态广播
    private void registerStateReceiver() {
        registerReceiver(bluetoothStateReceiver, createStateFilter());

    }

    private IntentFilter createStateFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return filter;
    }

    /**
     * Needs a stored address, an enabled adapter and state 10000. It asks the controller to scan
     * and connects, with autoConnect false, once a scanned device's address equals the stored one
     * in upper case.
     */
    private void connectGatt() {
        if (TextUtils.isEmpty(macAddress)) {
            return;
        }

        if (!isBluetoothEnabled()) {
            Log.e(TAG, "bluetooth is disabled");
            return;
        }
        if (connectionState != 10000) {
            Log.i(TAG, "already connected or connecting...");
            return;
        }
        context = BLEService.this;
        commandHandler.startScan(new DeviceCallback() {
            @Override
            public void onDevice(ICWDevice icwDevice) {
                Log.i("icwDevice", icwDevice.getMacAddress());
                Log.i("macAddress", macAddress.toUpperCase());
                Log.i("==", icwDevice.getMacAddress().equals(macAddress.toUpperCase()) + "");
                // Case-sensitive comparison against the upper-cased stored address.
                if (icwDevice.getMacAddress().equals(macAddress.toUpperCase())) {
                    commandHandler.stopScan();
                    Log.i(TAG, "to connect ...");
                    BluetoothDevice device = adapter.getRemoteDevice(macAddress.toUpperCase());
                    gatt = device.connectGatt(context, false, gattCallback);
                }
            }
        });
    }

    /**
     * 刷新Gatt缓存
     */
    private void refreshGattCache() {
        if (gatt != null) {
            try {
                final Method refresh = gatt.getClass().getMethod("refresh");
                if (refresh != null) {
                    boolean success = (Boolean) refresh.invoke(gatt);
                    Log.i(TAG, "刷新gatt " + success);
                }
            } catch (NoSuchMethodException e) {
                Log.i(TAG, "刷新gatt缓存出错, == " + e.getMessage());
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                Log.i(TAG, "刷新gatt缓存出错, == " + e.getMessage());
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                Log.i(TAG, "刷新gatt缓存出错, == " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * 开始心跳
     */
    private void startHeartbeat() {
        if (heartbeatTimer == null) {
            heartbeatTimer = new Timer();
        }
        heartbeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(2000);
            }
        }, 500, 6 * 1000);
    }

    /**
     * 停止心跳
     */
    private void stopHeartbeat() {
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
    }

    /**
     * 开始超时计时
     */
    private void startConnectTimeout() {
        if (connectTimer == null) {
            connectTimer = new Timer();
        }
        connectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.e(TAG, "connect timer is up, to disconnect");
                disconnect();
                cancelConnectTimeout();
                connectTimedOut = true;
                commandHandler.stopScan();
                if (connectionStateListener != null) {
                    connectionStateListener.onValue(1002);
                }
            }
        }, 60 * 1000);
    }

    /**
     * 取消超时计时
     */
    private void cancelConnectTimeout() {
        // Also clears connectTimedOut, so every path that cancels the timer allows reconnects
        // again.
        connectTimedOut = false;
        if (connectTimer != null) {
            connectTimer.cancel();
            connectTimer = null;
        }
    }

    /**
     * 同步数据
     */
    public boolean syncDateTime(Date time, boolean isOldPro, BleCallbacks.ValueListener listener) {
        this.pendingResultCallback = listener;
        pendingCommand = commandFactory.createSyncTimeCommand(time, isOldPro, 0, 0, 0, 0, 0, 0, 0);
        return sendCommandDelayed(primaryWriteCharacteristic, pendingCommand, listener);
    }

    /**
     * Uses the Date getters, which read the default time zone; only the start day goes into the
     * command, together with the start and end hour and minute.
     */
    public boolean syncSportData(Date startDate, Date endDate, BleCallbacks.SportsDataListener listener) {
        this.pendingResultCallback = listener;
        pendingCommand = commandFactory.createSportDataCommand(startDate.getDate(), startDate.getHours(), startDate.getMinutes(),
                endDate.getHours(), endDate.getMinutes());
        Log.e(TAG, "同步   天 = " + (startDate.getDate() - 1) + ",时 = " + startDate.getHours() + ", 分 = " + startDate.getMinutes()
                + ", 结束 天 = " + (endDate.getDate() - 1) + ",时 = " + endDate.getHours() + ", 分 = " + endDate.getMinutes());
        return sendCommandDelayed(secondaryWriteCharacteristic, pendingCommand, listener);
    }

    /**
     * 获取总步数
     */
    public boolean readTotalSteps(Date date, BleCallbacks.ProgressListener listener) {
        this.pendingResultCallback = listener;
        // getMonth is 0-based and getDate 1-based, so the day is made 0-based: 15 March gives
        // month 2, day 14.
        pendingCommand = commandFactory.createTotalStepsCommand(date.getMonth(), date.getDate() - 1);
        Log.i(TAG, "获取总步数");
        return sendCommandDelayed(secondaryWriteCharacteristic, pendingCommand, listener);
    }

    /**
     * 发送基本命令
     */
    public boolean sendBasicCommand(BleCallbacks.ValueListener listener) {
        this.pendingResultCallback = listener;
        pendingCommand = commandFactory.createBasicCommand();
        return sendCommandDelayed(primaryWriteCharacteristic, pendingCommand, listener);
    }

    /**
     * 蓝牙是否开启
     */
    public boolean isBluetoothEnabled() {
        return adapter.isEnabled();
    }

    /**
     * 设置跑步闪灯效果
     */
    public boolean setRunningLightEffect(boolean status, BleCallbacks.DualBooleanListener listener) {
        this.pendingResultCallback = listener;
        pendingCommand = commandFactory.createRunningLightCommand(status);
        Log.i(TAG, "设置跑步闪灯效果 " + status);
        return sendCommandDelayed(secondaryWriteCharacteristic, pendingCommand, listener);
    }

    /**
     * 设置甩动闪灯效果
     */
    public boolean setSwingLightEffect(boolean status, BleCallbacks.BooleanPairListener listener) {
        this.pendingResultCallback = listener;
        pendingCommand = commandFactory.createSwingLightCommand(status);
        Log.i(TAG, "设置甩动闪灯效果 " + status);
        return sendCommandDelayed(secondaryWriteCharacteristic, pendingCommand, listener);
    }

    /**
     * 读设备信息
     */
    public boolean readDeviceInfo(BleCallbacks.ValueListener listener) {
        this.pendingResultCallback = listener;
        pendingCommand = commandFactory.createDeviceInfoCommand();
        return sendCommandDelayed(primaryWriteCharacteristic, pendingCommand, listener);
    }

    /**
     * 查询跑步闪灯状态
     */
    public boolean queryRunningLightStatus(BleCallbacks.LightListener listener) {
        this.pendingResultCallback = listener;
        pendingCommand = commandFactory.createQueryRunningLightCommand();
        Log.i(TAG, "查询跑步闪灯状态");
        return sendCommandDelayed(secondaryWriteCharacteristic, pendingCommand, listener);
    }

    /**
     * 查询甩动闪灯状态
     */
    public boolean querySwingLightStatus(BleCallbacks.VibrationListener listener) {
        this.pendingResultCallback = listener;
        pendingCommand = commandFactory.createQuerySwingLightCommand();
        Log.i(TAG, "查询甩动闪灯状态");
        return sendCommandDelayed(secondaryWriteCharacteristic, pendingCommand, listener);
    }

    /**
     * 开始自动校准
     */
    public boolean startCalibration(BleCallbacks.ConnectionListener listener) {
        this.pendingResultCallback = listener;
        pendingCommand = commandFactory.createCalibrationCommand();
        Log.i(TAG, "开始自动校准");
        return sendCommandDelayed(secondaryWriteCharacteristic, pendingCommand, listener);
    }

    /**
     * 连接
     *
     * @param macAddress 设备mac地址
     */
    public boolean connect(String macAddress, ValueCallback2 connectionStateListener) {
        if (!adapter.isEnabled()) {
            Log.w(TAG, "bluetooth disable");
            return false;
        }
        if (TextUtils.isEmpty(macAddress)) {
            Log.i(TAG, "mac address is null");
            return false;
        }
        if (isConnected()) {
            Log.w(TAG, "already connected");
            connectionStateListener.onValue(1000);
            return true;
        }
        this.connectionStateListener = connectionStateListener;
        this.macAddress = macAddress;

        connectStartTime = new Date().getTime();

        Log.i(TAG, "to connect device, time = " + connectStartTime);
        startConnectTimeout();
        connectGatt();
        return true;
    }

    private boolean connectTimedOut = false;

    /**
     * 断开连接
     */
    public void disconnect() {
        Log.e(TAG, "to disconnect device");
        stopHeartbeat();
        connectionState = 10000;
        if (gatt != null) {
            gatt.close();
        }
        retryCount = 0;
        gatt = null;
        if (scheduler != null) {
            scheduler.shutdown();
        }
    }

    private final Object lock = new Object();

    /**
     * Returned from onBind so that a client in the same process can reach the service object
     * directly.
     */
    class LocalBinder extends Binder {
        BLEService getService() {
            return BLEService.this;
        }
    }
}
