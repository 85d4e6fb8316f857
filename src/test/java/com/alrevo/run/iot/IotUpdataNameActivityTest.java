/*
 * Renames a shoe through IotUpdataNameActivity against the test backend. The shoe is first bound
 * through the service so the backend knows it, then handed to the screen as the "device" extra.
 * After the done tap, the test checks the result returned to the caller and the name stored on the
 * backend.
 */
package com.alrevo.run.iot;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.api.ServiceGenerator;
import com.alrevo.run.iot.model.WMBleDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Renaming a bound shoe saves the name on the backend and hands it back to the shoe screen. */
@RunWith(RobolectricTestRunner.class)
public class IotUpdataNameActivityTest {
    @Test
    public void renameIsSaved() throws Exception {
        TestBackend.signIn("13900006999");
        // Without this binding the backend would have no shoe of this user to rename.
        ServiceGenerator.INSTANCE.getIoTShoesService().bindDevice("C0:11:22:33:69:01", "示例智能跑鞋", 2, 7, 0).execute();
        WMBleDevice shoe = new WMBleDevice();
        shoe.setChip_id("C0:11:22:33:69:01");
        shoe.setChip_name("示例智能跑鞋");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IotUpdataNameActivity.class).putExtra("device", shoe);
        IotUpdataNameActivity screen = Robolectric.buildActivity(IotUpdataNameActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_ble_name)).setText("my shoe");
        TestBackend.tap(screen.findViewById(R.id.tv_done));
        // The screen finishes once the save has been answered; waitFor keeps polling while the
        // lambda gives null.
        TestBackend.waitFor(() -> screen.isFinishing() ? true : null);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("my shoe", shadowOf(screen).getResultIntent().getStringExtra("name_reback_value"));
        // get(0) is the only shoe this freshly signed-in user has bound.
        assertEquals("my shoe", ServiceGenerator.INSTANCE.getIoTShoesService().getShoes().execute().body().getData().get(0).getChip_name());
    }
}
