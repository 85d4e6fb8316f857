package com.alrevo.run.running;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.api.ServiceGenerator;
import com.alrevo.run.model.RunRecordSummay;
import com.alrevo.run.provider.TracksProvider;
import com.alrevo.run.util.PreferenceManager;
import com.alrevo.run.util.SyncCache;
import com.jalmerel.icomwellblesdk.BLEService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The records screen lists the runs the backend keeps, and uploads a run left unsynced. */
@RunWith(RobolectricTestRunner.class)
public class RunRecordsActivityTest {
    private final long start = System.currentTimeMillis() - 3 * 3600_000L;

    @Before
    public void bleServiceBinds() {
        // The shoe SDK binds its BLEService once a process; Robolectric hands a bound service only the binder it is given.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLEService.class),
                Robolectric.buildService(BLEService.class).create().get().onBind(null));
    }

    @Test
    public void savedRunsAreListedWithTheirMonthTotalAndOpenTheirRecord() throws Exception {
        TestBackend.signIn("13900002101");
        ServiceGenerator.INSTANCE.getRunToolsService().saveRunRecord(5.5f, 1800, 327, 300, start, "[]", 0, 300, 360, "[]", "s", "[]", "", "", "").execute();
        ServiceGenerator.INSTANCE.getRunToolsService().saveRunRecord(2.5f, 900, 360, 150, start + 3600_000L, "[]", 0, 300, 400, "[]", "s", "[]", "", "", "").execute();

        RunRecordsActivity records = Robolectric.buildActivity(RunRecordsActivity.class).setup().get();
        RecyclerView list = records.findViewById(R.id.rv_list);
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 2 ? true : null);
        assertEquals(2.5, records.getDataList().get(0).getDistance(), 0.001);
        assertEquals(8.0, records.getDataList().get(0).getTotalMileage(), 0.001);

        TestBackend.tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_run_record_new_container));
        Intent info = TestBackend.nextStarted();
        assertEquals(RunRecordInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(records.getDataList().get(0).getUuid(), info.getStringExtra("track_uuid"));
    }

    /** A run read by the address that keeping it gave back, with no selection, is that run alone. */
    @Test
    public void aRunReadByItsOwnAddressIsThatRunAlone() {
        ContentValues track = new ContentValues();
        track.put("distance", 3000.0);
        RuntimeEnvironment.getApplication().getContentResolver().insert(TracksProvider.Companion.getTrack_uri(), track);
        track.put("distance", 2000.0);
        Uri second = RuntimeEnvironment.getApplication().getContentResolver().insert(TracksProvider.Companion.getTrack_uri(), track);
        try (Cursor run = RuntimeEnvironment.getApplication().getContentResolver().query(second, new String[]{"distance"}, null, null, null)) {
            assertEquals(1, run.getCount());
            run.moveToFirst();
            assertEquals(2000.0, run.getDouble(0), 0.001);
        }
    }

    /** A run kept on the phone (three points, no kilometre rows) and marked unsynced; gives its track id. */
    private long unsyncedRun(long startTime, int seconds, double metres) {
        ContentValues track = new ContentValues();
        track.put("start_time", startTime);
        track.put("duration", seconds * 1000L);
        track.put("distance", metres);
        track.put("avgspeed", (float) (metres / seconds));
        track.put("mac_id", "");
        long id = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(TracksProvider.Companion.getTrack_uri(), track));
        for (int i = 0; i < 3; i++) {
            ContentValues p = new ContentValues();
            p.put("track_id", id);
            p.put("latitude", 30.0 + i * 0.001);
            p.put("longitude", 120.0);
            p.put("time", startTime + i * seconds * 500L);
            p.put("speed", (float) (metres / seconds));
            p.put("distance", (int) (i * metres / 2));
            RuntimeEnvironment.getApplication().getContentResolver().insert(TracksProvider.Companion.getTrack_point_uri(), p);
        }
        SyncCache.INSTANCE.putKey(id);
        return id;
    }

    /** Runs left unsynced are uploaded one after another, each judged on its own speed, and then listed. */
    @Test
    public void runsLeftUnsyncedAreUploadedFromTheRecordsScreen() throws Exception {
        TestBackend.signIn("13900002201");
        // the overspeed limits come with the server's settings, which the splash screen keeps
        PreferenceManager.INSTANCE.setRouter(ServiceGenerator.INSTANCE.getGeneralService().getRouter("android", "").execute().body().getData());
        unsyncedRun(start, 300, 3000.0);              // 10 m/s, over the 8 m/s limit: uploaded first
        unsyncedRun(start + 3600_000L, 1200, 2000.0); // 1.7 m/s

        RunRecordsActivity records = Robolectric.buildActivity(RunRecordsActivity.class).setup().get();
        TestBackend.settle();
        records.findViewById(R.id.btn_run_data_re_submit).performClick();
        TestBackend.waitFor(() -> SyncCache.INSTANCE.hasEntries() ? null : true);
        RunRecordSummay kept = ServiceGenerator.INSTANCE.getRunRecordsService().record(0, 0, 0, 0, "", 0).execute().body().getData();
        assertEquals(2, kept.getRecords().size());
        assertEquals(2.0, kept.getRecords().get(0).getDistance(), 0.001);
        assertEquals(0, kept.getRecords().get(0).is_overSpeed());
        assertEquals(1, kept.getRecords().get(1).is_overSpeed());
        // the history was empty when the screen opened; the uploads still show in its list
        RecyclerView list = records.findViewById(R.id.rv_list);
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 2 ? true : null);
    }
}
