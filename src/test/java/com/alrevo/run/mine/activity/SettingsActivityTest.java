package com.alrevo.run.mine.activity;

import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.util.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 67: logging out from the settings clears the session and closes the screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Test
    public void logoutClearsTheSession() throws Exception {
        TestBackend.signIn("13900006701");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.layout_log_out).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.second_btn).performClick();
        assertEquals("", PreferenceManager.INSTANCE.getUserToken());
        assertTrue(settings.isFinishing());
    }
}
