/*
 * Tests the sync on the shoe data screen with a connected shoe: records sent in sync frames reach
 * the backend and the last-sync label updates, a sync starting from yesterday moves on to today,
 * and Bluetooth going off between days shows the reconnecting state. Each test binds the shoe on
 * the backend, turns Bluetooth on with bluetoothOn, opens the screen with the shoe as a Parcelable
 * extra, taps connect, feeds the scan result and completes the link with
 * IotAddSearchActivityTest.Shoe, then taps sync and answers the app's requests with frames.
 * syncFromYesterday does this setup for the last two tests and leaves adapter, link and screen in
 * the fields for them.
 */
package com.alrevo.run.iot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;
import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.api.ServiceGenerator;
import com.alrevo.run.iot.model.WMBleDevice;
import com.jalmerel.icomwellblesdk.BleManager;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Step records the shoe sends in sync frames are saved on the backend and the screen shows the sync. */
@RunWith(RobolectricTestRunner.class)
public class IotShoesDataInfoActivityTest {
    private static final String MAC = "C0:11:22:33:69:01";
    /**
     * These three are null until syncFromYesterday sets them, and only the tests that call it read
     * them.
     */
    private BluetoothAdapter adapter;
    private IotAddSearchActivityTest.Shoe link;
    private IotShoesDataInfoActivity screen;

    @Test
    public void syncedRecordsAreSavedAndShown() throws Exception {
        TestBackend.signIn("13900006901");
        ServiceGenerator.INSTANCE.getIoTShoesService().bindDevice(MAC, "示例智能跑鞋", 2, 7, 0).execute();
        BluetoothAdapter adapter = IotAddSearchActivityTest.Shoe.bluetoothOn();
        // Creating the SDK's manager starts its bind to the service bluetoothOn registered, which
        // completes when the looper is idled.
        BleManager.getInstance(RuntimeEnvironment.getApplication());
        // the SDK's service is bound long before this screen in the app
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothDevice shoe = adapter.getRemoteDevice(MAC);
        shadowOf(shoe).setName("ICW-Shoe");
        WMBleDevice device = new WMBleDevice();
        device.setChip_id(MAC);
        device.setChip_name("示例智能跑鞋");
        device.setStatus(4114);
        ActivityController<IotShoesDataInfoActivity> controller = Robolectric.buildActivity(IotShoesDataInfoActivity.class,
                new Intent().putExtra("device", (Parcelable) device)).setup();
        IotShoesDataInfoActivity screen = controller.get();
        TestBackend.settle();

        // The connect icon starts a scan; 500 ms of looper time lets it begin before the scan
        // result is fed.
        screen.findViewById(R.id.iv_device_connect_status).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(shoe, -50, new byte[0]);
        IotAddSearchActivityTest.Shoe link = IotAddSearchActivityTest.Shoe.connected(shoe);
        // the screen counts the shoe as connected 2 s after the link is up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // and then it looks connected: no 连接跑鞋, the rows dark
        assertEquals(View.GONE, screen.findViewById(R.id.iv_device_connect_status).getVisibility());
        // The text colour must equal #333333 once the shoe counts as connected.
        assertEquals(Color.parseColor("#333333"), ((TextView) screen.findViewById(R.id.tv_device_mac_descriptiom)).getCurrentTextColor());

        TestBackend.tap(screen.findViewById(R.id.iv_sync));
        // today's total: 50 on the wire, doubled
        link.answer(0x10, 1, 0, 0, 0, 50);
        // 700 ms of looper time lets the app follow the day total with its request for records.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // The day sent in frames and requests is the day of the month minus one, e.g. 0 on the 1st
        // and 14 on the 15th.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
        // Two status-1 record frames for today come first, then a status-2 frame with no content
        // closes the records.
        link.answer(0x1c, 1, 7, 30, 1, 5, 10, 15, 1, 2, 3, 4, 5, 6, day);
        link.answer(0x1c, 1, 7, 30, 2, 1, 2, 3, 0x04, 0xD2, 0, 100, 0, 200, 0, 100, day);
        link.answer(0x1c, 2);

        TextView lastSync = screen.findViewById(R.id.tv_total_upadate_time);
        TestBackend.waitFor(() -> lastSync.getText().toString().startsWith("最近同步:") ? true : null);
        String last = ServiceGenerator.INSTANCE.getIoTShoesService().getTheLastSyncTime(MAC).execute().body().getData().getLast_point_time();
        // The backend's last point ends in "07:30", matching the 7 and 30 that lead both record
        // frames.
        assertEquals("07:30", last.substring(last.length() - 5));
        // the connected shoe's calibration row opens the calibration screen
        TestBackend.tap(screen.findViewById(R.id.rl_device_mac));
        // The calibration screen is only started, not run, so its class is read from the next
        // started intent.
        assertEquals(IotCalibrationActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // paused, the screen lets go of the DFU listeners it registered
        controller.pause();
    }

    @Test
    public void aSyncFromYesterdayEndsWithToday() throws Exception {
        // The empty record reply at the end of the setup closes yesterday, so the app has to move
        // on to today.
        syncFromYesterday("13900006902", "C0:11:22:33:69:02");
        // yesterday held nothing more, so today's steps are asked for
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
        // The wait looks for a day-steps request, code 0x10 at index 2, whose byte at index 5 is
        // today's day value; a null value means nothing has been written yet.
        TestBackend.waitFor(() -> {
            byte[] asked = lastDataRequest();
            return asked != null && asked[2] == 0x10 && asked[5] == today ? true : null;
        });
        // The same day total and closing frame as before, now for today.
        link.answer(0x10, 1, 0, 0, 0, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        link.answer(0x1c, 2);
        // today is the last day to sync
        TestBackend.waitFor(() -> ShadowToast.getLatestToast() != null
                && "同步完成".equals(((TextView) ShadowToast.getLatestToast().getView()).getText().toString()) ? true : null);
    }

    @Test
    public void bluetoothOffBetweenDaysShowsTheShoeReconnecting() throws Exception {
        // The setup ends just after yesterday closed, before today's request is answered.
        syncFromYesterday("13900006903", "C0:11:22:33:69:03");
        // Bluetooth goes off before today's steps are asked for
        shadowOf(adapter).setEnabled(false);
        // The reconnecting flag appears later, so it is polled until it is VISIBLE.
        TestBackend.waitFor(() -> screen.findViewById(R.id.ll_connect_flag).getVisibility() == View.VISIBLE ? true : null);
    }

    /** A shoe last synced yesterday at 10:00 is connected and synced; it sends no records for the rest of yesterday. */
    private void syncFromYesterday(String phone, String mac) throws Exception {
        // Every caller passes its own phone and MAC, so its account and shoe do not mix with the
        // other tests'.
        TestBackend.signIn(phone);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // The point is yesterday's date as yyyy-MM-dd followed by " 10:00".
        String point = new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime()) + " 10:00";
        ServiceGenerator.INSTANCE.getIoTShoesService().bindDevice(mac, "示例智能跑鞋", 2, 7, 0).execute();
        // An empty record list with this point as both times leaves yesterday 10:00 as the last
        // sync on the backend.
        ServiceGenerator.INSTANCE.getIoTShoesService().syncToTheServer(mac, "[]", 0, point, point).execute();
        // Fields rather than locals, so the calling test can answer on the link, switch the
        // adapter off and read the screen.
        adapter = IotAddSearchActivityTest.Shoe.bluetoothOn();
        BleManager.getInstance(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothDevice shoe = adapter.getRemoteDevice(mac);
        shadowOf(shoe).setName("ICW-Shoe");
        WMBleDevice device = new WMBleDevice();
        device.setChip_id(mac);
        device.setStatus(4114);
        screen = Robolectric.buildActivity(IotShoesDataInfoActivity.class, new Intent().putExtra("device", (Parcelable) device)).setup().get();
        TestBackend.settle();
        screen.findViewById(R.id.iv_device_connect_status).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(shoe, -50, new byte[0]);
        link = IotAddSearchActivityTest.Shoe.connected(shoe);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        TestBackend.tap(screen.findViewById(R.id.iv_sync));
        // The day total and the closing frame here answer for yesterday, so nothing more from
        // yesterday reaches the backend.
        link.answer(0x10, 1, 0, 0, 0, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        link.answer(0x1c, 2);
    }

    /** The last request the app wrote to the shoe's data characteristic (day steps 0x10, records 0x1c). */
    private byte[] lastDataRequest() {
        // The value of fff3 is the last request the app set on it; it stays null until the app
        // writes one.
        return link.gatt.getService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"))
                .getCharacteristic(UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb")).getValue();
    }
}
