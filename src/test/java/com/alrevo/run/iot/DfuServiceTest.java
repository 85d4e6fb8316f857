/*
 * Checks that the app's DFU service reports ERROR_DEVICE_NOT_FOUND when an update is started for
 * an address no device answers on. A progress listener registered on the application records the
 * error code; the update is started through DfuServiceInitiator, the started service intent is
 * taken from the shadow application and handled directly by an intent service controller, and the
 * main looper is idled so the error notification reaches the listener.
 */
package com.alrevo.run.iot;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A firmware update started in the app's DfuService with no shoe in reach reports the failure. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DfuServiceTest {

    @Test
    public void upgradeWithoutShoeReportsError() {
        Application app = RuntimeEnvironment.getApplication();
        // A one-slot array lets the anonymous listener store the code; it stays -1 if onError is
        // never called, which fails the final check.
        final int[] error = {-1};
        DfuServiceListenerHelper.registerProgressListener(app, new DfuProgressListener() {
            public void onDeviceConnecting(String a) {}
            public void onDeviceConnected(String a) {}
            public void onDfuProcessStarting(String a) {}
            public void onDfuProcessStarted(String a) {}
            public void onEnablingDfuMode(String a) {}
            public void onProgressChanged(String a, int p, float s, float v, int c, int t) {}
            public void onFirmwareValidating(String a) {}
            public void onDeviceDisconnecting(String a) {}
            public void onDeviceDisconnected(String a) {}
            public void onDfuCompleted(String a) {}
            public void onDfuAborted(String a) {}
            public void onError(String a, int e, int type, String message) { error[0] = e; }
        });
        // The zip path and the address name nothing the service can reach, so it cannot find the
        // device.
        new DfuServiceInitiator("C0:11:22:33:44:55").setDeviceName("shoe").setKeepBond(true).setZip("/tmp/none.zip")
                .start(app, DfuService.class);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DfuService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the captured intent is handled
        // here synchronously.
        Robolectric.buildIntentService(DfuService.class, started).create().handleIntent();
        // Idling lets what the service posted to the main looper reach the listener before the
        // code is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DfuBaseService.ERROR_DEVICE_NOT_FOUND, error[0]);
    }
}
