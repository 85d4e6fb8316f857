/*
 * Drives the screens reached from the team tab under Robolectric, against the backend that
 * TestBackend.start() prepares before each test. Each test seeds state through the
 * ServiceGenerator services: teams from TeamTabTest.createTeam, joins, run records and event
 * sign-ups. It then opens a screen, acts on its views, and checks both what the screen shows and
 * what the backend kept. A tap only records the intent it starts, so the test reads that intent
 * with TestBackend.nextStarted() and builds the activity itself. Results travel back between
 * screens through receiveResult, as the framework would deliver them.
 */
package com.alrevo.run.team;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.api.ServiceGenerator;
import com.alrevo.run.find.activity.TeamHonourActivity;
import com.alrevo.run.model.Team;
import com.alrevo.run.model.UserMedals;
import com.alrevo.run.team.activity.RunPointEditActivity;
import com.alrevo.run.team.activity.TeamEventPersonnelActivity;
import com.alrevo.run.team.activity.TeamPhotoActivity;
import com.alrevo.run.team.activity.TeamPositionActivity;
import com.alrevo.run.team.model.http.SignUpBody;
import com.alrevo.run.team.model.http.TeamEventPersonnel;
import com.alrevo.run.ui.activity.TeamRankActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the team tab: the captain adds a photo to the album, moves the meeting point;
 * the rank's week tab counts this week's runs only; the honours show the medal the team earned.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamPagesTest {
    @After
    public void closeMain() {
        // Runs after every test, so a main screen opened through tapOnTab does not carry over into
        // the next test.
        TestBackend.closeMain();
    }

    @Before
    public void backend() throws Exception {
        TestBackend.start();
    }

    @Test
    public void theCaptainAddsAPhotoToTheAlbum() throws Exception {
        // createTeam leaves the creator signed in, so the tab tap below is made as the team's
        // captain.
        int teamId = TeamTabTest.createTeam("13900001221", "Pier Runners", 30.0, 120.0);
        TeamTabTest.tapOnTab(teamId, R.id.activity_team_details_new_nested_photo_container);
        // The tab's tap only records the album intent; building an activity from that intent is
        // what opens the album.
        TeamPhotoActivity album = Robolectric.buildActivity(TeamPhotoActivity.class, TestBackend.nextStarted()).setup().get();
        // The option button starts an activity for a result; instead of a gallery, receiveResult
        // below answers it with a file Uri.
        TestBackend.tap(album.findViewById(R.id.tv_option));
        TestBackend.settle();
        // A real 400×400 PNG is written to the app cache, so the Uri handed back points at a
        // readable image file.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pier.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        // The album's fragment view is the grid itself, hence the cast. waitFor polls until its
        // supplier returns non-null, so the count check yields true or null.
        RecyclerView grid = (RecyclerView) album.getSupportFragmentManager().findFragmentById(R.id.activity_team_container).getView();
        TestBackend.waitFor(() -> grid.getAdapter().getItemCount() == 1 ? true : null);
        // The backend must also list that one photo on its first page of ten, so the upload was
        // stored and not only shown.
        assertEquals(1, ServiceGenerator.INSTANCE.getPhotoService().getPhotoList(teamId, 1, 10).execute().body().getData().getList().size());
    }

    @Test
    public void theCaptainMovesTheMeetingPoint() throws Exception {
        int teamId = TeamTabTest.createTeam("13900001222", "Ferry Runners", 30.2425, 120.1692);
        TeamTabTest.tapOnTab(teamId, R.id.toolbar_position);
        TeamPositionActivity position = Robolectric.buildActivity(TeamPositionActivity.class, TestBackend.nextStarted()).setup().get();
        // Calls started() until it yields null, which clears the intents recorded so far; the next
        // nextStarted() then returns the one the taps below cause.
        while (TestBackend.started() != null) { }
        TestBackend.tap(position.findViewById(R.id.map_location_icon));
        TestBackend.tap(position.findViewById(R.id.tv_option));
        Intent edit = TestBackend.nextStarted();
        // The edit intent is kept so the editor's result can be delivered to the position screen
        // against the same request.
        RunPointEditActivity point = Robolectric.buildActivity(RunPointEditActivity.class, edit).setup().get();
        TestBackend.settle();
        // Dragging the map 457 px right and 236 px down moves its centre north-west, into 西湖区.
        TestBackend.drag(point.findViewById(R.id.map_point), 100, 100, 557, 336);
        TestBackend.settle();
        point.findViewById(R.id.header_confirm).performClick();
        TestBackend.waitFor(() -> point.isFinishing() ? true : null);
        // Hands the editor's result code and data to the position screen, which fills its address
        // text from them.
        shadowOf(position).receiveResult(edit, shadowOf(point).getResultCode(), shadowOf(point).getResultIntent());

        assertEquals("浙江省杭州市西湖区", ((TextView) position.findViewById(R.id.team_location_txt)).getText().toString());
        Team.Details kept = ServiceGenerator.INSTANCE.getTeamService().id(String.valueOf(teamId)).execute().body().getData();
        assertEquals("文三路", kept.getPlace());
        // The 1e-3 tolerance accepts 30.259 to 30.261, north of the starting 30.2425, as the drag
        // moves the centre.
        assertEquals(30.26, kept.getCoordinates().getLat(), 1e-3);
    }

    /**
     * The captain moves the meeting point to a place found on the search screen, which is kept; the
     * change option then starts from the new point.
     */
    @Test
    public void theCaptainMovesTheMeetingPointToAPlaceFoundBySearch() throws Exception {
        int teamId = TeamTabTest.createTeam("13936036005", "Marsh Runners", 30.2425, 120.1692);
        // Built straight from an intent with the team's coordinates and role 1, rather than
        // through the tab.
        TeamPositionActivity position = Robolectric.buildActivity(TeamPositionActivity.class, new Intent()
                .putExtra("latitude", 30.2425).putExtra("longitude", 120.1692).putExtra("team_role", 1)).setup().get();
        while (TestBackend.started() != null) { }
        TestBackend.tap(position.findViewById(R.id.tv_option));
        Intent edit = TestBackend.nextStarted();
        RunPointEditActivity point = Robolectric.buildActivity(RunPointEditActivity.class, edit).setup().get();
        TestBackend.settle();
        while (TestBackend.started() != null) { }
        TestBackend.tap(point.findViewById(R.id.layout_point_search));
        // Delivers a search result (name, place, latitude, longitude) to the editor, as if a place
        // had been picked on the search screen.
        shadowOf(point).receiveResult(TestBackend.nextStarted(), Activity.RESULT_OK, new Intent()
                .putExtra("point_name", "浙江省杭州市西湖区北山街").putExtra("point_place", "断桥")
                .putExtra("point_lat", 30.2588).putExtra("point_lon", 120.1512));
        TestBackend.settle();
        point.findViewById(R.id.header_confirm).performClick();
        TestBackend.waitFor(() -> point.isFinishing() ? true : null);
        Team.Details kept = ServiceGenerator.INSTANCE.getTeamService().id(String.valueOf(teamId)).execute().body().getData();
        assertEquals("断桥", kept.getPlace());
        // A 1e-6 tolerance holds here, unlike the drag test: the searched coordinates are kept as
        // given.
        assertEquals(30.2588, kept.getCoordinates().getLat(), 1e-6);

        shadowOf(position).receiveResult(edit, shadowOf(point).getResultCode(), shadowOf(point).getResultIntent());
        // After the result comes back, the change option starts the editor again; its latitude
        // extra must be the new 30.2588, not 30.2425.
        TestBackend.tap(position.findViewById(R.id.tv_option));
        assertEquals(30.2588, TestBackend.nextStarted().getDoubleExtra("latitude", 0.0), 1e-6);
    }

    /** On the point editor the captain picks the nearby place at the top of the list; its row shows the check mark. */
    @Test
    public void theNearbyPlacePickedShowsTheCheckMark() throws Exception {
        TestBackend.signIn("13936036007");
        // No team is created; the editor opens straight from an intent carrying team_change_point
        // and a centre, for a user who has only signed in.
        RunPointEditActivity point = Robolectric.buildActivity(RunPointEditActivity.class, new Intent()
                .putExtra("team_change_point", true).putExtra("latitude", 30.2425).putExtra("longitude", 120.1692)).setup().get();
        TestBackend.settle();
        // a drag of the map lists the places around its new centre; the top one is picked
        TestBackend.drag(point.findViewById(R.id.map_point), 100, 100, 557, 336);
        RecyclerView places = point.findViewById(R.id.poi_result_rv);
        // waitFor returns the first view holder once the list has one, and its row is clicked.
        TestBackend.waitFor(() -> places.findViewHolderForAdapterPosition(0)).itemView.performClick();
        TestBackend.settle();
        assertEquals(View.VISIBLE, places.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.location_checked_iv).getVisibility());
    }

    @Test
    public void theWeekTabOfTheRankCountsThisWeeksRunsOnly() throws Exception {
        int teamId = TeamTabTest.createTeam("13900001223", "Dune Runners", 30.0, 120.0);
        TestBackend.signIn("13900001224");
        // The second user joins, so the team has two members for the rank.
        ServiceGenerator.INSTANCE.getTeamService().join(String.valueOf(teamId)).execute();
        // 8 × 86,400,000 = 691,200,000 ms back. A week spans seven days, so this run lies before
        // the current week on whichever weekday the test runs.
        long eightDaysAgo = System.currentTimeMillis() - 8 * 86_400_000L;
        ServiceGenerator.INSTANCE.getRunToolsService().saveRunRecord(5f, 1800, 360, 300, eightDaysAgo, "", 0, 300, 400,
                "", "", "", "", "", "").execute();

        TeamTabTest.tapOnTab(teamId, R.id.activity_team_details_new_nested_rank_container);
        TeamRankActivity rank = Robolectric.buildActivity(TeamRankActivity.class, TestBackend.nextStarted()).setup().get();
        // The rank screen's first fragment holds the "my rank" line checked here.
        TextView mine = rank.getFragments().get(0).getView().findViewById(R.id.fragment_team_rank_my);
        // Waits only for the prefix, so a wrong rank fails the assert below instead of timing out.
        TestBackend.waitFor(() -> mine.getText().toString().startsWith("你当前排名") ? true : null);
        assertEquals("你当前排名2名", mine.getText().toString());
    }

    @Test
    public void theHonoursShowTheMedalTheTeamsKilometresEarned() throws Exception {
        int teamId = TeamTabTest.createTeam("13900001225", "Cliff Runners", 30.0, 120.0);
        // The run is saved by the captain, still signed in from createTeam, and dated one hour
        // (3,600,000 ms) ago.
        ServiceGenerator.INSTANCE.getRunToolsService().saveRunRecord(120f, 43200, 360, 9000, System.currentTimeMillis() - 3_600_000L,
                "", 0, 300, 400, "", "", "", "", "", "").execute();
        TeamTabTest.tapOnTab(teamId, R.id.activity_team_details_new_nested_honour_container);
        TeamHonourActivity honours = Robolectric.buildActivity(TeamHonourActivity.class, TestBackend.nextStarted()).setup().get();
        RecyclerView grid = honours.findViewById(R.id.activity_team_honour_recyclerview);
        while (TestBackend.started() != null) { }
        // The honours grid's item at position 1 is clicked; the intent it starts carries the medal
        // as a Serializable extra.
        TestBackend.waitFor(() -> grid.findViewHolderForAdapterPosition(1)).itemView.findViewById(R.id.item_team_honour_container).performClick();
        UserMedals medal = (UserMedals) TestBackend.nextStarted().getSerializableExtra("achieve_item");
        // getGet() being true means the medal is marked as earned.
        assertEquals(true, medal.getGet());
    }

    /** On the event's personnel screen a volunteer (role 1) shows only as a volunteer and a cameraman (role 2) only as a cameraman. */
    @Test
    public void thePersonnelShowsEachWorkerUnderTheirOwnRole() throws Exception {
        int teamId = TeamTabTest.createTeam("13936036011", "Tarn Runners", 30.0, 120.0);
        // The event is published to start one hour from now.
        int actionId = TeamJobsTest.publishEvent(teamId, System.currentTimeMillis() + 3_600_000L);
        String[] nicks = {"Vera", "Carl"};
        int[] workers = new int[2];
        for (int i = 0; i < 2; i++) {
            // i = 0 signs in 13936036012 (Vera) and i = 1 signs in 13936036013 (Carl). Each one's
            // profile update, join and sign-up run as that user.
            workers[i] = TestBackend.signIn("1393603601" + (2 + i)).getUser_id();
            ServiceGenerator.INSTANCE.getUserService().updateProfile(Collections.singletonMap("nick_name", nicks[i])).execute();
            ServiceGenerator.INSTANCE.getTeamService().join(String.valueOf(teamId)).execute();
            ServiceGenerator.INSTANCE.getPhotoService().signUpAction(new SignUpBody(actionId, new ArrayList<>(), teamId, 0)).execute();
        }
        // Back to the captain, who assigns the event's workers.
        TestBackend.signIn("13936036011");
        for (int role = 1; role <= 2; role++) {
            // Role 1 gets workers[0] (Vera) and role 2 gets workers[1] (Carl), one call per role.
            ServiceGenerator.INSTANCE.getTeamService().setTeamPersonnnel(new TeamEventPersonnel(role, actionId, teamId,
                    new ArrayList<>(Collections.singletonList(workers[role - 1])))).execute();
        }

        TeamEventPersonnelActivity personnel = Robolectric.buildActivity(TeamEventPersonnelActivity.class, new Intent()
                .putExtra("team_id", teamId).putExtra("team_action_id", actionId)).setup().get();
        TextView volunteers = personnel.findViewById(R.id.txt_volunteer_name);
        // Waits until the volunteer name is filled before reading both names.
        TestBackend.waitFor(() -> volunteers.getText().length() > 0 ? true : null);
        assertEquals("Vera", volunteers.getText().toString());
        assertEquals("Carl", ((TextView) personnel.findViewById(R.id.txt_cameraman_name)).getText().toString());
    }
}
