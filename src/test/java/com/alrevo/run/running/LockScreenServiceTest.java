/*
 * Builds the lock-screen service directly, calls startMonitor() on it, and sends screen broadcasts
 * through the application. With the lock-screen preference on, screen off starts
 * LockScreenActivity carrying the state set beforehand. With the preference off, screen on starts
 * HooliganActivity. Once that activity has been built, screen off starts RunningActivity and
 * finishes it.
 */
package com.alrevo.run.running;

import android.app.Activity;
import android.content.Intent;

import com.alrevo.run.TestBackend;
import com.alrevo.run.util.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The run's screen monitor: screen off shows the lock screen, or without it the one-pixel screen comes and goes. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenServiceTest {

    private LockScreenService monitor() {
        LockScreenService service = Robolectric.buildService(LockScreenService.class).create().get();
        // Each test calls this before sending any broadcast, so the monitor is running when the
        // screen events arrive.
        service.startMonitor();
        return service;
    }

    @Test
    public void screenOffShowsTheLockScreenWithTheRunState() throws Exception {
        PreferenceManager.INSTANCE.setLockScreen(true);
        // The 2 set here must come back as the "state" extra; getIntExtra's default of 0 would
        // mean the extra was missing.
        monitor().setLockState(2);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Intent shown = TestBackend.nextStarted();
        assertEquals(LockScreenActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(2, shown.getIntExtra("state", 0));
    }

    @Test
    public void withoutTheLockScreenScreenOnOpensThePixelScreenAndScreenOffClosesItForTheRun() throws Exception {
        PreferenceManager.INSTANCE.setLockScreen(false);
        // A plain activity is set up first, so the app already has a running activity when the
        // screen-on broadcast arrives.
        Robolectric.buildActivity(Activity.class).setup();
        monitor();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Intent pixel = TestBackend.nextStarted();
        assertEquals(HooliganActivity.class.getName(), pixel.getComponent().getClassName());
        // The pixel screen is built from its intent so that the later screen off has a live
        // instance to finish.
        HooliganActivity shown = Robolectric.buildActivity(HooliganActivity.class, pixel).setup().get();

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(RunningActivity.class.getName(), TestBackend.nextStarted().getComponent().getClassName());
        assertTrue(shown.isFinishing());
    }
}
