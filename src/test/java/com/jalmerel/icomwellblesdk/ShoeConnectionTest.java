/*
 * Drives a shoe connection end to end against Robolectric's Bluetooth shadows, firing every GATT
 * callback by hand in the order a real stack would. The first test binds a pre-built BLEService,
 * connects by address, feeds the shoe into the scan so a GATT object appears, then exposes a
 * service and acknowledges two notification descriptors before expecting state 1000. It then asks
 * for device info and pushes a checksummed reply through the command notify characteristic. The
 * second test sends a command before the main looper has run, so the service bind is still
 * pending, and expects the not-connected result 401.
 */
package com.jalmerel.icomwellblesdk;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.os.Looper;

import com.jalmerel.icomwellblesdk.callback.BleCallbacks;
import com.jalmerel.icomwellblesdk.callback.ConnectionCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK connects to a fed shoe through Android's GATT classes and reads its version from the reply frame. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShoeConnectionTest {

    @Before
    public void setUp() throws Exception {
        BleScanTest.resetSdk();
    }

    /**
     * Every characteristic gets notify and write properties and a client config descriptor, so the
     * descriptor writes the SDK makes and the acknowledgements fired below have something to point
     * at.
     */
    private static BluetoothGattCharacteristic characteristic(UUID uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
        c.addDescriptor(new BluetoothGattDescriptor(GattUuids.clientConfigDescriptorUuid, 0));
        return c;
    }

    private static void waitUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void connectedShoeAnswersItsVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The service is created by hand and its binder registered with the shadow application, so
        // the SDK's bindService receives this instance.
        BLEService service = Robolectric.buildService(BLEService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLEService.class), service.onBind(null));
        BleManager manager = BleManager.getInstance(app);
        // Runs the queued bind so the service is connected before connect is called.
        shadowOf(Looper.getMainLooper()).idle();

        final List<Integer> states = new ArrayList<>();
        manager.connect("C0:11:22:33:44:55", new ConnectionCallback() {
            @Override
            public void onValue(int value) {
                states.add(value);
            }
        });
        // The test expects connect to scan for the address: only after the shoe shows up in the
        // scan callback must a GATT exist, otherwise get(0) throws.
        BluetoothDevice shoe = adapter.getRemoteDevice("C0:11:22:33:44:55");
        shadowOf(shoe).setName("ICW-Shoe");
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(shoe, -50, new byte[0]);
        BluetoothGatt gatt = shadowOf(shoe).getBluetoothGatts().get(0);
        BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();

        // The discoverable service carries four characteristics; notifyA and notifyB are the two
        // whose descriptor writes are acknowledged below.
        BluetoothGattService main = new BluetoothGattService(GattUuids.mainServiceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notifyA = characteristic(GattUuids.commandNotifyUuid);
        BluetoothGattCharacteristic notifyB = characteristic(GattUuids.dataWriteUuid);
        main.addCharacteristic(characteristic(GattUuids.commandWriteUuid));
        main.addCharacteristic(notifyA);
        main.addCharacteristic(characteristic(GattUuids.dataNotifyUuid));
        main.addCharacteristic(notifyB);
        shadowOf(gatt).addDiscoverableService(main);
        // The shadow GATT does not run the link itself, so connection, discovery and descriptor
        // callbacks are fired in that order by hand.
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_CONNECTED);
        gatt.discoverServices();
        callback.onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
        callback.onDescriptorWrite(gatt, notifyA.getDescriptor(GattUuids.clientConfigDescriptorUuid), BluetoothGatt.GATT_SUCCESS);
        callback.onDescriptorWrite(gatt, notifyB.getDescriptor(GattUuids.clientConfigDescriptorUuid), BluetoothGatt.GATT_SUCCESS);
        // The first state reported must be 1000, and only after both descriptor writes have been
        // acknowledged.
        assertEquals(1000, (int) states.get(0));

        // Both values start at -1 so that a reply which never reaches the listener fails the
        // asserts.
        final int[] version = {-1, -1};
        assertTrue(manager.readDeviceInfo(new BleCallbacks.ValuesListener() {
            public void onValues(int v, int build) { version[0] = v; version[1] = build; }
            public void onValue(int result) {}
        }));
        // The version reply: platform/group bytes between version 2 and build 7.
        byte[] reply = {(byte) 0xAA, 8, 0x02, 0x01, 0, 2, 1, 1, 0, 7, 0};
        // Adds every byte but the last into the last, wrapping at 256: 0xAA+8+2+1+0+2+1+1+0+7 =
        // 192, so the checksum is 0xC0. The length byte 8 is the six content bytes plus two.
        for (int i = 0; i < reply.length - 1; i++) reply[reply.length - 1] += reply[i];
        notifyA.setValue(reply);
        // The reply arrives as a change on the command notify characteristic, the same path a real
        // notification takes.
        callback.onCharacteristicChanged(gatt, notifyA);
        assertEquals(2, version[0]);
        assertEquals(7, version[1]);
        // Disconnects through the SDK once the version and build have been checked.
        manager.disconnect();
    }

    @Test
    public void commandSentBeforeTheServiceIsBoundReportsNotConnected() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BLEService service = Robolectric.buildService(BLEService.class).create().get();
        // The binder is registered, but without idling the main looper the bind the SDK starts
        // never completes before the command.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLEService.class), service.onBind(null));
        // The SDK binds its service on first use; the bind completes only when the main looper runs.
        BleManager manager = BleManager.getInstance(app);

        final List<Integer> results = new ArrayList<>();
        // The command must be refused at once, with 401 passed synchronously to onValue.
        assertFalse(manager.sendBasicCommand(new BleCallbacks.ErrorListener() {
            public void onErrorCode(int errorCode) {}
            public void onValue(int result) { results.add(result); }
        }));
        assertEquals(401, (int) results.get(0));
        // Lets the queued bind run after the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
