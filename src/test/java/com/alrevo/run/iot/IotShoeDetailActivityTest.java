/*
 * Checks that tapping the version row of the shoe detail screen reads the firmware version from a
 * connected shoe and tells the user when no newer firmware exists. The SDK's BleManager is
 * obtained and told to connect before the scan result and the GATT link are supplied through
 * IotAddSearchActivityTest.Shoe, so the screen opens on a live link, and the shoe's version reply
 * is then fed with answer.
 */
package com.alrevo.run.iot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.TextView;
import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.iot.model.WMBleDevice;
import com.jalmerel.icomwellblesdk.BleManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The shoe detail screen reads the shoe's firmware version and asks the backend for a newer one. */
@RunWith(RobolectricTestRunner.class)
public class IotShoeDetailActivityTest {
    private static final String MAC = "C0:11:22:33:70:01";

    @Test
    public void versionRowChecksForNewerFirmware() throws Exception {
        TestBackend.signIn("13900007001");
        BluetoothAdapter adapter = IotAddSearchActivityTest.Shoe.bluetoothOn();
        BleManager manager = BleManager.getInstance(RuntimeEnvironment.getApplication());
        // Idling lets the manager bind to the service bluetoothOn registered before connect is
        // called.
        shadowOf(Looper.getMainLooper()).idle();
        // The callback does nothing; connect only has to start the scan that the fed result
        // answers.
        manager.connect(MAC, value -> { });
        BluetoothDevice shoe = adapter.getRemoteDevice(MAC);
        shadowOf(shoe).setName("ICW-Shoe");
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(shoe, -50, new byte[0]);
        IotAddSearchActivityTest.Shoe link = IotAddSearchActivityTest.Shoe.connected(shoe);
        WMBleDevice device = new WMBleDevice();
        device.setChip_id(MAC);
        device.setStatus(4114);

        // The cast to Parcelable picks the Parcelable overload of putExtra.
        ActivityController<IotShoeDetailActivity> controller = Robolectric.buildActivity(IotShoeDetailActivity.class,
                new Intent().putExtra("first_value", (Parcelable) device)).setup();
        IotShoeDetailActivity screen = controller.get();
        TestBackend.tap(screen.findViewById(R.id.rl_iot_vesion_data));
        // This is the same version frame the pairing test answers with.
        link.answer(0x02, 0x01, 0, 2, 1, 1, 0, 7);
        // no firmware above 2.7 is published
        TestBackend.waitFor(() -> "当前固件版本已经是最新版本~".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        // The row shows the version the shoe reported, 2.7, once the backend check has finished.
        assertEquals("2.7版本", ((TextView) screen.findViewById(R.id.tv_new_version_warnning)).getText().toString());
        // paused, the screen no longer hears DFU events
        controller.pause();
    }
}
