/*
 * Runs the shoe pairing flow against Robolectric's Bluetooth shadows: a scan result is fed, the
 * listed shoe is tapped, the SDK's GATT link is completed by hand with the expected service and
 * notifications, the app's version request is answered, and the backend is polled until the shoe
 * shows as bound. The nested Shoe helper first prepares the adapter and the SDK's service with
 * bluetoothOn, before anything scans, then, once the SDK has opened a GATT link, plays the shoe's
 * side of it with connected and answer and records what the app writes. The other shoe tests reuse
 * it in the same order.
 */
package com.alrevo.run.iot;

import android.Manifest;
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
import android.support.v7.widget.RecyclerView;

import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.api.ServiceGenerator;
import com.alrevo.run.iot.model.WMBleDevice;
import com.jalmerel.icomwellblesdk.BLEService;
import com.jalmerel.icomwellblesdk.BleScanTest;
import com.jalmerel.icomwellblesdk.ShoeRecordPacketTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A shoe fed to the scan, picked and answering over GATT ends up bound on the backend. */
@RunWith(RobolectricTestRunner.class)
public class IotAddSearchActivityTest {
    private static final String MAC = "C0:11:22:33:68:01";
    /**
     * CCC is the Bluetooth Client Characteristic Configuration descriptor, through which
     * notifications are switched on; connected acknowledges its writes.
     */
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static BluetoothGattCharacteristic characteristic(String uuid) {
        // Each of these characteristics gets notify and write properties and its own CCC
        // descriptor, so connected has a descriptor to acknowledge on each notify characteristic.
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
        c.addDescriptor(new BluetoothGattDescriptor(CCC, 0));
        return c;
    }

    /** The GATT link of a shoe the SDK connects to after the fed scan: services found, notifications on. */
    static final class Shoe {
        /**
         * gatt, callback and notifyA are set by connected and used by answer, so answer works only
         * on a Shoe that connected returned.
         */
        BluetoothGatt gatt;
        BluetoothGattCallback callback;
        BluetoothGattCharacteristic notifyA;
        /** What the app wrote to the command characteristic, in order (the heartbeat soon follows a command). */
        final List<byte[]> written = new java.util.concurrent.CopyOnWriteArrayList<>();

        /** Bluetooth on with the permissions the scan asks for, and the SDK's service ready to bind. */
        static BluetoothAdapter bluetoothOn() throws Exception {
            // the SDK's singletons would keep the adapter and service of an earlier test
            BleScanTest.resetSdk();
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            shadowOf(adapter).setEnabled(true);
            // The SDK's BLEService is created here and its binder registered for its component, so
            // a bind from the app gets this instance.
            BLEService service = Robolectric.buildService(BLEService.class).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLEService.class), service.onBind(null));
            return adapter;
        }

        /**
         * The last GATT on the device is the one the SDK opened most recently; if the SDK has
         * opened none, get(-1) throws, so this must follow the scan that makes it connect.
         */
        static Shoe connected(BluetoothDevice shoe) {
            Shoe link = new Shoe();
            List<BluetoothGatt> gatts = shadowOf(shoe).getBluetoothGatts();
            link.gatt = gatts.get(gatts.size() - 1);
            link.callback = shadowOf(link.gatt).getGattCallback();
            BluetoothGattService main = new BluetoothGattService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            link.notifyA = characteristic("0000fff2-0000-1000-8000-00805f9b34fb");
            BluetoothGattCharacteristic notifyB = characteristic("0000fff4-0000-1000-8000-00805f9b34fb");
            // The command characteristic is subclassed so each setValue, the way a written command
            // reaches it, is copied into written; the clone keeps later changes to the caller's
            // array out of the record.
            BluetoothGattCharacteristic command = new BluetoothGattCharacteristic(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, 0) {
                @Override public boolean setValue(byte[] value) { link.written.add(value.clone()); return super.setValue(value); }
            };
            main.addCharacteristic(command);
            main.addCharacteristic(link.notifyA);
            main.addCharacteristic(characteristic("0000fff3-0000-1000-8000-00805f9b34fb"));
            main.addCharacteristic(notifyB);
            shadowOf(link.gatt).addDiscoverableService(main);
            // The callbacks are played in the order a link reports them: connected, services
            // found, then a successful CCC write for each notify characteristic.
            link.callback.onConnectionStateChange(link.gatt, BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_CONNECTED);
            // discoverServices runs before onServicesDiscovered, so the service added above is
            // discovered when the SDK reads the link's services.
            link.gatt.discoverServices();
            link.callback.onServicesDiscovered(link.gatt, BluetoothGatt.GATT_SUCCESS);
            link.callback.onDescriptorWrite(link.gatt, link.notifyA.getDescriptor(CCC), BluetoothGatt.GATT_SUCCESS);
            link.callback.onDescriptorWrite(link.gatt, notifyB.getDescriptor(CCC), BluetoothGatt.GATT_SUCCESS);
            return link;
        }

        /** A reply frame from the shoe, as ShoeRecordPacketTest builds it. */
        void answer(int command, int status, int... content) {
            // The frame is set on notifyA and announced with onCharacteristicChanged, the way a
            // notification reaches the SDK.
            notifyA.setValue(ShoeRecordPacketTest.frame(command, status, content));
            callback.onCharacteristicChanged(gatt, notifyA);
        }
    }

    @Test
    public void fedShoeIsBound() throws Exception {
        TestBackend.signIn("13900006801");
        BluetoothAdapter adapter = Shoe.bluetoothOn();
        BluetoothDevice shoe = adapter.getRemoteDevice(MAC);
        shadowOf(shoe).setName("ICW-Shoe");

        IotAddSearchActivity screen = Robolectric.buildActivity(IotAddSearchActivity.class).setup().get();
        // Idling lets the screen start its scan, so the LE scan callback exists before a result is
        // fed to it.
        shadowOf(Looper.getMainLooper()).idle();
        // The shoe is reported at rssi -50 with an empty scan record.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(shoe, -50, new byte[0]);
        // a frame lays the found shoe out in the list
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = screen.findViewById(R.id.rlv_list);
        // The first row of the list is the fed shoe; tapping it starts the connection.
        TestBackend.tap(list.findViewHolderForAdapterPosition(0).itemView);
        shadowOf(Looper.getMainLooper()).idle();
        // connecting scans again for the picked shoe
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(shoe, -50, new byte[0]);

        Shoe link = Shoe.connected(shoe);
        // the app asks for the version 200 ms later; the shoe answers version 2, build 7
        TestBackend.waitFor(() -> link.written.stream().anyMatch(asked -> asked[2] == 0x02) ? true : null);
        link.answer(0x02, 0x01, 0, 2, 1, 1, 0, 7);

        // The bind reaches the backend some time after the version answer, so the shoe list is
        // read until it is non-empty.
        List<WMBleDevice> shoes = TestBackend.waitFor(() -> {
            List<WMBleDevice> found = ServiceGenerator.INSTANCE.getIoTShoesService().getShoes().execute().body().getData();
            return found.isEmpty() ? null : found;
        });
        assertEquals(MAC, shoes.get(0).getChip_id());
    }
}
