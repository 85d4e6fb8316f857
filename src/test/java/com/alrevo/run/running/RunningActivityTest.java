/*
 * Drives the running screen end to end under Robolectric, checking what the backend stored. Each
 * test signs in through TestBackend, starts RunningActivity with the TrackingService it asks for,
 * and feeds GPS fixes while moving the main looper's clock ahead. It then follows the intents the
 * app starts to the summary, medal, video, record and admin screens. State passes between screens
 * through intent extras and the PreferenceManager and SyncCache singletons. Before each test,
 * location permission is granted and every media file is given a one-second length.
 */
package com.alrevo.run.running;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.alrevo.run.MainIndexActivity;
import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.api.ServiceGenerator;
import com.alrevo.run.find.activity.FindScreensTest;
import com.alrevo.run.iot.model.WMBleDevice;
import com.alrevo.run.model.RunRecordInfo;
import com.alrevo.run.model.TrackKiolmeterPoint;
import com.alrevo.run.model.UserRunInfo;
import com.google.gson.Gson;
import com.alrevo.run.util.PreferenceManager;
import com.alrevo.run.util.SyncCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowDialog;

import java.text.DecimalFormat;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A run recorded from fed positions is saved to the backend, listed and totalled; a finished competition's result is shared. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningActivityTest.GpsStatusAllowed.class)
public class RunningActivityTest {
    @After
    public void closeMain() {
        TestBackend.closeMain();
    }

    /** The app targets API 28, where GpsStatus listeners work; Robolectric refuses them on any API above 30. */
    @Implements(LocationManager.class)
    public static class GpsStatusAllowed extends ShadowLocationManager {
        /**
         * Returning true reports the listener as accepted without keeping it, so no GPS status
         * events ever reach it.
         */
        @Implementation
        protected boolean addGpsStatusListener(GpsStatus.Listener listener) { return true; }

        /**
         * Nothing was registered, so removal has nothing to undo.
         */
        @Implementation
        protected void removeGpsStatusListener(GpsStatus.Listener listener) { }
    }

    /**
     * Set fresh before each test, since Robolectric gives each test its own application.
     */
    private Application app;

    @Before
    public void locationAllowed() {
        app = RuntimeEnvironment.getApplication();
        // Granted before any screen is built, so the running screen and tracking service find
        // fine-location permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The voice prompts' raw sounds: Robolectric's player plays each for a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * 30 steps of 10 m come to about 300 m, which the first test accepts anywhere from 250 to 350
     * m.
     */
    private RunningActivity runThreeHundredMetres() {
        return run(30);
    }

    /** Starts the screen and the service it starts, presses start and runs north 10 m each 2 s fix. */
    private RunningActivity run(int fixes) {
        // setup() takes the screen through create, start and resume; any service it starts
        // meanwhile waits in the application's started-service queue.
        RunningActivity run = Robolectric.buildActivity(RunningActivity.class).setup().get();
        Intent started;
        // Drains started services until the tracking service's intent turns up, dropping any
        // started before it; if none comes, started ends null.
        while ((started = shadowOf(app).getNextStartedService()) != null
                && !TrackingService.class.getName().equals(started.getComponent().getClassName())) { }
        // Robolectric only records startService calls, so the service is created here and given
        // its start command, with flags 0 and start id 1.
        Robolectric.buildService(TrackingService.class, started).create().startCommand(0, 1);
        // Start is pressed only after the service is running.
        run.findViewById(R.id.btn_running_start).performClick();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // One wall-clock base for every fix keeps their times exactly 2 s apart, however long the
        // loop takes.
        long now = System.currentTimeMillis();
        // The bound is inclusive: fixes + 1 positions make fixes steps of 10 m, so run(120) covers
        // about 1200 m in 240 s.
        for (int i = 0; i <= fixes; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            // A degree of latitude is about 111 km, so 0.00009 degrees is about 10 m; only
            // latitude changes, so the track runs due north.
            fix.setLatitude(31.2300 + i * 0.00009);
            fix.setLongitude(121.4700);
            fix.setAccuracy(5f);
            // 5 m/s matches 10 m per 2 s, a pace of 200 s per kilometre.
            fix.setSpeed(5f);
            fix.setTime(now + i * 2000L);
            // Robolectric's SystemClock moves only as the looper is idled, so this stamp also
            // grows by 2 s per fix.
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(fix);
            // Runs the location callbacks and any timers due within those 2 s before the next fix.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        return run;
    }

    /** A run fed positions is saved, listed and totalled; made with the bound shoe, its summary tells the shoe money it earned. */
    @Test
    public void aRunFedPositionsEndsSavedListedAndTotalled() throws Exception {
        // Uses a phone number no other test here uses, so the totals below start from this run
        // alone.
        TestBackend.signIn("13900000031");
        WMBleDevice shoe = new WMBleDevice();
        shoe.setChip_id("C0:11:22:14:31:01");
        PreferenceManager.INSTANCE.setBleDevice(shoe);
        RunningActivity run = runThreeHundredMetres();
        // Pressing start set the stored run status; the leftover-run test shows it is cleared once
        // a run is committed.
        assertEquals("running", PreferenceManager.INSTANCE.getRunStatus());
        run.findViewById(R.id.btn_running_stop).performClick();

        // The lambda gives null until the stop has led to a started activity.
        Intent done = TestBackend.waitFor(() -> shadowOf(run).getNextStartedActivity());
        assertEquals(RunningCompleteActivity.class.getName(), done.getComponent().getClassName());
        int metres = done.getIntExtra("sync_distance", 0);
        assertTrue("distance " + metres, metres > 250 && metres < 350);
        // An empty sync cache and a track id back at -1 show the run left nothing waiting for
        // upload.
        assertFalse(SyncCache.INSTANCE.hasEntries());
        assertEquals(-1L, PreferenceManager.INSTANCE.getTrackId());

        UserRunInfo info = ServiceGenerator.INSTANCE.getRunRecordsService().queryUserRunInfo().execute().body().getData();
        assertEquals(1, info.run_times);
        // Totals are in kilometres: 303 m gives 0.303, and the check allows 0.01 either way.
        assertEquals(metres / 1000f, info.total_mileage, 0.01f);
        String uuid = done.getStringExtra("track_uuid");
        // Serialised whole, so the uuid is found without relying on the list's shape.
        String listed = new Gson().toJson(ServiceGenerator.INSTANCE.getRunRecordsService().record(0, 0, 0, 10, "", 0).execute().body().getData());
        assertTrue(listed, listed.contains(uuid));
        RunningCompleteActivity summary = Robolectric.buildActivity(RunningCompleteActivity.class, done).setup().get();
        // Integer division truncates to tens of metres before scaling: 303 m gives 30, then 0.30,
        // shown as 0.30.
        assertEquals(new DecimalFormat("0.00").format(metres / 10 / 100.0f),
                ((TextView) summary.findViewById(R.id.txt_running_complete_distance)).getText().toString());
        // Gives null until a dialog holding the money view is up.
        TextView money = TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.event_notice_money));
        // Earnings are 0.1 per kilometre at two decimals: 303 m gives 0.0303, shown as 0.03
        // followed by the currency sign.
        assertEquals(String.format("%.2f元", metres / 1000f * 0.1), money.getText().toString());
    }

    @Test
    public void aKilometreGetsItsSplitAndMedalAndAPauseIsNotTimed() throws Exception {
        TestBackend.signIn("13900001201");
        // 120 steps of 10 m make about 1.2 km, enough for one full kilometre split.
        RunningActivity run = run(120);
        run.findViewById(R.id.btn_running_pause).performClick();
        // Two minutes pass while paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        run.findViewById(R.id.btn_running_resume).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        run.findViewById(R.id.btn_running_stop).performClick();

        Intent done = TestBackend.waitFor(() -> shadowOf(run).getNextStartedActivity());
        long seconds = done.getLongExtra("sync_duration", 0);
        // 121 two-second idles while running plus 10 s after resume come to about 252 s; the 120 s
        // paused would have taken it past 370.
        assertTrue("duration " + seconds, seconds >= 245 && seconds <= 255);
        RunRecordInfo info = ServiceGenerator.INSTANCE.getRunRecordsService().getRunRecordInfo(done.getStringExtra("track_uuid")).execute().body().getData();
        // pacelist is a JSON string and is parsed here into one entry per kilometre.
        TrackKiolmeterPoint[] kilos = new Gson().fromJson(info.pacelist, TrackKiolmeterPoint[].class);
        assertEquals(1, kilos[0].kilo);
        // 1000 m at 5 m/s is 200 s, and the check allows 6 s either way.
        assertTrue("pace " + kilos[0].pace, Math.abs(kilos[0].pace - 200) <= 6);

        // The first kilometre earns the first medal; the summary shows it, then the stretch videos
        // (on by default), which the user closes for the record's detail.
        RunningCompleteActivity summary = Robolectric.buildActivity(RunningCompleteActivity.class, done).setup().get();
        Intent medals = TestBackend.waitFor(() -> shadowOf(summary).getNextStartedActivity());
        assertEquals(RunningMedalsActivity.class.getName(), medals.getComponent().getClassName());
        assertTrue(medals.getStringExtra("medals"), medals.getStringExtra("medals").contains("初次起跑"));
        summary.findViewById(R.id.btn_running_done).performClick();
        Intent stretch = shadowOf(summary).getNextStartedActivity();
        assertEquals("/warm_end/", stretch.getStringExtra("media_type"));
        VideoListActivity videos = Robolectric.buildActivity(VideoListActivity.class, stretch).setup().get();
        videos.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_second_button).performClick();
        Intent detail = shadowOf(videos).getNextStartedActivity();
        assertEquals(RunRecordInfoActivity.class.getName(), detail.getComponent().getClassName());
        RunRecordInfoActivity record = Robolectric.buildActivity(RunRecordInfoActivity.class, detail).setup().get();
        TextView distance = record.findViewById(R.id.tv_record_distance);
        // The distance is filled in only after the record loads, so the test waits for non-empty
        // text.
        TestBackend.waitFor(() -> distance.getText().length() > 0 ? true : null);
        // Must match the stored distance at two decimals.
        assertEquals(new DecimalFormat("0.00").format(info.distance), distance.getText().toString());
    }

    @Test
    public void aRunLeftOverADayIsSentFromTheMainScreen() throws Exception {
        TestBackend.signIn("13900000032");
        // Stop is never pressed, so the run is left in progress with its status still set.
        runThreeHundredMetres();
        // The app went away mid-run a day ago.
        PreferenceManager.INSTANCE.setSystemTime(System.currentTimeMillis() - 25 * 3600_000L);
        // An empty intent, as in a plain launch.
        ActivityController<MainIndexActivity> main = TestBackend.openMain(new Intent());
        // The main screen offers the leftover run in a dialog, and its first button resumes the
        // run.
        Dialog dialog = TestBackend.waitFor(() -> ShadowDialog.getLatestDialog());
        dialog.findViewById(R.id.first_btn).performClick();
        // The main screen may start other screens first, so the helper skips ahead to the running
        // screen's start.
        Intent resume = started(RunningActivity.class);
        assertTrue(resume.getBooleanExtra("auto_commit", false));

        // Built from that intent, the screen commits the run itself, with no start or stop
        // pressed, and moves on to the summary.
        Robolectric.buildActivity(RunningActivity.class, resume).setup();
        started(RunningCompleteActivity.class);
        // The cleared status means there is no leftover run to offer next time.
        assertEquals("", PreferenceManager.INSTANCE.getRunStatus());
        // The main screen was opened in this test, so it is taken down here.
        main.pause().stop().destroy();
    }

    /** A run that finishes a competition signed up for shows its score, whose share offers the result's certificate. */
    @Test
    public void aRunThatFinishesACompetitionSharesItsResult() throws Exception {
        TestBackend.signIn("13900001401");
        // Signs this user up through the find screens' helper before the run is made.
        FindScreensTest.signUp("线上月跑", "1公里体验跑", "赵一");
        RunningActivity run = run(120);
        run.findViewById(R.id.btn_running_stop).performClick();
        Intent done = TestBackend.waitFor(() -> shadowOf(run).getNextStartedActivity());
        Robolectric.buildActivity(RunningCompleteActivity.class, done).setup();
        // Runs posted work so the score dialog is showing before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog score = ShadowDialog.getLatestDialog();
        TestBackend.tap(score.findViewById(R.id.dialog_event_score_share));
        // Waits for a dialog newer than the score, which is the share sheet.
        Dialog share = TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != score ? ShadowDialog.getLatestDialog() : null);
        assertTrue(share.findViewById(R.id.share_wechat).isShown());
        // The score can't be cancelled: its close leaves it.
        share.dismiss();
        TestBackend.tap(score.findViewById(R.id.dialog_event_score_close));
        assertFalse(score.isShowing());
    }

    /** The next start of the given screen, past others the app started meanwhile. */
    private static Intent started(Class<?> screen) throws Exception {
        return TestBackend.waitFor(() -> {
            Intent next;
            // Takes started intents one by one, dropping implicit ones and those for other
            // screens; an empty queue gives null, so the wait keeps trying.
            while ((next = TestBackend.started()) != null) {
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) return next;
            }
            return null;
        });
    }

    @Test
    public void theAdminFilterFindsTheSavedRunByPhone() throws Exception {
        TestBackend.signIn("13900000033");
        RunningActivity run = runThreeHundredMetres();
        run.findViewById(R.id.btn_running_stop).performClick();
        String uuid = TestBackend.waitFor(() -> shadowOf(run).getNextStartedActivity()).getStringExtra("track_uuid");

        // The admin filter screen, built with no extras.
        FilterMainActivity filter = Robolectric.buildActivity(FilterMainActivity.class).setup().get();
        ((EditText) filter.findViewById(R.id.phone_num)).setText("13900000033");
        filter.findViewById(R.id.btn2Search).performClick();
        RecyclerView list = filter.findViewById(R.id.result_list);
        // Waits until the search has returned exactly one run for this user.
        TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 ? true : null);
        // Robolectric does not lay views out by itself; measuring and laying out at 1080 by 1920
        // makes the RecyclerView create its first row so it can be clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        Intent open = shadowOf(filter).getNextStartedActivity();
        assertEquals(FilterControlActivity.class.getName(), open.getComponent().getClassName());
        // The control screen opened from the row is given the saved run's uuid.
        assertEquals(uuid, open.getStringExtra("uuid"));
    }
}
