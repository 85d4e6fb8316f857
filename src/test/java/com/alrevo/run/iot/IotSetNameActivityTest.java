/*
 * Checks the shoe naming screen: with a shoe already bound on the backend, the screen is opened on
 * it through the "device" extra, a name with spaces around it is typed and confirmed, and the test
 * waits for the screen to finish. It then checks that the shoe list screen was started and that
 * the backend holds the trimmed name.
 */
package com.alrevo.run.iot;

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

/** The shoe naming screen renames the shoe on the backend and goes on to the user's shoe list. */
@RunWith(RobolectricTestRunner.class)
public class IotSetNameActivityTest {
    @Test
    public void nameIsSavedAndShoeListOpens() throws Exception {
        TestBackend.signIn("13955500101");
        ServiceGenerator.INSTANCE.getIoTShoesService().bindDevice("C0:11:22:55:01:01", "示例智能跑鞋", 2, 7, 0).execute();
        // Only the chip id and name are filled in; they match the shoe bound above.
        WMBleDevice shoe = new WMBleDevice();
        shoe.setChip_id("C0:11:22:55:01:01");
        shoe.setChip_name("示例智能跑鞋");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IotSetNameActivity.class).putExtra("device", shoe);
        IotSetNameActivity screen = Robolectric.buildActivity(IotSetNameActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_ble_name)).setText("  trail shoe ");
        screen.findViewById(R.id.btn_replay).performClick();
        // Waiting for the screen to finish gives the rename time to land before the started
        // activity and the backend are read.
        TestBackend.waitFor(() -> screen.isFinishing() ? true : null);
        assertEquals(IotMineShoesListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The first shoe in the list is the one bound above, and the typed "  trail shoe " comes
        // back without its spaces.
        assertEquals("trail shoe", ServiceGenerator.INSTANCE.getIoTShoesService().getShoes().execute().body().getData().get(0).getChip_name());
    }
}
