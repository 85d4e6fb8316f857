/*
 * Checks the SDK's scan filter by feeding three named devices into the one LE scan callback that
 * startScan registers on the shadow adapter. Two of the three, the shoe and the DfuTarg device,
 * must reach the DeviceCallback in order with their address, signal strength and name. stopScan
 * must then take the callback off the adapter. The static resetSdk is shared with the other SDK
 * tests, which call it before each test.
 */
package com.jalmerel.icomwellblesdk;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.jalmerel.icomwellblesdk.callback.DeviceCallback;
import com.jalmerel.icomwellblesdk.model.ICWDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A scan through the shoe SDK reports shoes found by Android's LE scan and drops other devices. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleScanTest {

    /** The SDK keeps process-wide singletons; each Robolectric test has a new application and adapter. */
    public static void resetSdk() throws Exception {
        // Each pair is a class simple name and a static field name; a renamed class or field
        // throws here and fails every test that calls this method.
        for (String[] f : new String[][]{{"BleManager", "instance"}, {"BleManager", "controller"}, {"BleController", "instance"}}) {
            java.lang.reflect.Field field = Class.forName("com.jalmerel.icomwellblesdk." + f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            // The null receiver is what static fields take, so the next getInstance call builds
            // fresh objects for the current application.
            field.set(null, null);
        }
    }

    @org.junit.Before
    public void setUp() throws Exception {
        resetSdk();
    }

    private BluetoothDevice device(BluetoothAdapter adapter, String mac, String name) {
        BluetoothDevice d = adapter.getRemoteDevice(mac);
        shadowOf(d).setName(name);
        return d;
    }

    @Test
    public void scanReportsOnlyShoes() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        final List<ICWDevice> found = new ArrayList<>();
        // After the reset this builds a new manager bound to this test's application and adapter.
        BleManager manager = BleManager.getInstance(RuntimeEnvironment.getApplication());
        manager.startScan(new DeviceCallback() {
            @Override
            public void onDevice(ICWDevice device) {
                found.add(device);
            }
        });
        // startScan must have registered its LE callback on the shadow adapter by now, since the
        // devices below are pushed through it by hand.
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
        scan.onLeScan(device(adapter, "C0:11:22:33:44:55", "ICW-Shoe"), -60, new byte[0]);
        scan.onLeScan(device(adapter, "C0:11:22:33:44:66", "Headset"), -40, new byte[0]);
        scan.onLeScan(device(adapter, "C0:11:22:33:44:77", "DfuTarg"), -70, new byte[0]);

        // Three devices in, two out: the Headset entry is the one expected to be dropped.
        assertEquals(2, found.size());
        assertEquals("C0:11:22:33:44:55", found.get(0).getMacAddress());
        assertEquals(-60, found.get(0).getRssi());
        assertEquals("DfuTarg", found.get(1).getName());
        manager.stopScan();
        // stopScan must unregister the callback; a leftover one would make the count 1.
        assertEquals(0, shadowOf(adapter).getLeScanCallbacks().size());
    }
}
