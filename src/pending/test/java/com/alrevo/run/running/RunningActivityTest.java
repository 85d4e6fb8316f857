package com.alrevo.run.running;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.alrevo.run.MainIndexActivity;
import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.api.ServiceGenerator;
import com.alrevo.run.model.UserRunInfo;
import com.google.gson.Gson;
import com.alrevo.run.util.PreferenceManager;
import com.alrevo.run.util.SyncCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.DecimalFormat;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12 to 14: a run recorded from fed positions is saved to the backend, listed and totalled. */
@RunWith(RobolectricTestRunner.class)
public class RunningActivityTest {
    private Application app;

    @Before
    public void locationAllowed() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Starts the screen and the service it starts, presses start and runs about 300 m north. */
    private RunningActivity runThreeHundredMetres() {
        RunningActivity run = Robolectric.buildActivity(RunningActivity.class).setup().get();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null
                && !TrackingService.class.getName().equals(started.getComponent().getClassName())) { }
        Robolectric.buildService(TrackingService.class, started).create().startCommand(0, 1);
        run.findViewById(R.id.btn_running_start).performClick();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        long now = System.currentTimeMillis();
        for (int i = 0; i <= 30; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(31.2300 + i * 0.00009);
            fix.setLongitude(121.4700);
            fix.setAccuracy(5f);
            fix.setSpeed(5f);
            fix.setTime(now + i * 2000L);
            shadowOf(lm).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        return run;
    }

    @Test
    public void aRunFedPositionsEndsSavedListedAndTotalled() throws Exception {
        TestBackend.signIn("13900000031");
        RunningActivity run = runThreeHundredMetres();
        assertEquals("running", PreferenceManager.INSTANCE.getRunStatus());
        run.findViewById(R.id.btn_running_stop).performClick();

        Intent done = TestBackend.waitFor(() -> shadowOf(run).getNextStartedActivity());
        assertEquals(RunningCompleteActivity.class.getName(), done.getComponent().getClassName());
        int metres = done.getIntExtra("sync_distance", 0);
        assertTrue("distance " + metres, metres > 250 && metres < 350);
        assertFalse(SyncCache.INSTANCE.hasEntries());
        assertEquals(-1L, PreferenceManager.INSTANCE.getTrackId());

        UserRunInfo info = ServiceGenerator.INSTANCE.getRunRecordsService().queryUserRunInfo().execute().body().getData();
        assertEquals(1, info.run_times);
        assertEquals(metres / 1000f, info.total_mileage, 0.01f);
        String uuid = done.getStringExtra("track_uuid");
        String listed = new Gson().toJson(ServiceGenerator.INSTANCE.getRunRecordsService().record(0, 0, 0, 10, "", 0).execute().body().getData());
        assertTrue(listed, listed.contains(uuid));
        RunningCompleteActivity summary = Robolectric.buildActivity(RunningCompleteActivity.class, done).setup().get();
        assertEquals(new DecimalFormat("0.00").format(metres / 10 / 100.0f),
                ((TextView) summary.findViewById(R.id.txt_running_complete_distance)).getText().toString());
    }

    @Test
    public void aRunLeftOverADayIsSentFromTheMainScreen() throws Exception {
        TestBackend.signIn("13900000032");
        runThreeHundredMetres();
        // The app went away mid-run a day ago.
        PreferenceManager.INSTANCE.setSystemTime(System.currentTimeMillis() - 25 * 3600_000L);
        MainIndexActivity main = Robolectric.buildActivity(MainIndexActivity.class).setup().get();
        Dialog dialog = TestBackend.waitFor(() -> ShadowDialog.getLatestDialog());
        dialog.findViewById(R.id.first_btn).performClick();
        Intent resume = TestBackend.waitFor(() -> {
            Intent next;
            while ((next = shadowOf(main).getNextStartedActivity()) != null) {
                if (RunningActivity.class.getName().equals(next.getComponent().getClassName())) return next;
            }
            return null;
        });
        assertTrue(resume.getBooleanExtra("auto_commit", false));

        RunningActivity run = Robolectric.buildActivity(RunningActivity.class, resume).setup().get();
        Intent done = TestBackend.waitFor(() -> shadowOf(run).getNextStartedActivity());
        assertEquals(RunningCompleteActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("", PreferenceManager.INSTANCE.getRunStatus());
    }

    @Test
    public void theAdminFilterFindsTheSavedRunByPhone() throws Exception {
        TestBackend.signIn("13900000033");
        RunningActivity run = runThreeHundredMetres();
        run.findViewById(R.id.btn_running_stop).performClick();
        String uuid = TestBackend.waitFor(() -> shadowOf(run).getNextStartedActivity()).getStringExtra("track_uuid");

        FilterMainActivity filter = Robolectric.buildActivity(FilterMainActivity.class).setup().get();
        ((EditText) filter.findViewById(R.id.phone_num)).setText("13900000033");
        filter.findViewById(R.id.btn2Search).performClick();
        RecyclerView list = filter.findViewById(R.id.result_list);
        TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 ? true : null);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        Intent open = shadowOf(filter).getNextStartedActivity();
        assertEquals(FilterControlActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(uuid, open.getStringExtra("uuid"));
    }
}
