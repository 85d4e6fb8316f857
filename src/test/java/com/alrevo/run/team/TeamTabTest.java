/*
 * Tests the team tab of the main screen and the screens it leads to, under Robolectric against
 * TestBackend's backend. It also holds helpers the other team tests call. createTeam signs in a
 * captain and creates a team over the API, memberCount reads the roster, and tapInSettings and
 * tapOnTab open a screen and tap one control. Taps only record intents, so follow() and
 * nextStarted() build the next activity by hand, after loops on started() clear older intents.
 * waitFor polls until its supplier returns non-null, so conditions are written as true-or-null.
 */
package com.alrevo.run.team;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alrevo.run.MainIndexActivity;
import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.api.ServiceGenerator;
import com.alrevo.run.model.Team;
import com.alrevo.run.model.User;
import com.alrevo.run.team.activity.CreateTeamActivity;
import com.alrevo.run.team.activity.EditTeamDscActivity;
import com.alrevo.run.team.activity.RunPointEditActivity;
import com.alrevo.run.team.activity.SearchTeamActivity;
import com.alrevo.run.team.activity.TeamEditActivity;
import com.alrevo.run.message.MessageCenterActivity;
import com.alrevo.run.ui.activity.AddSearchActivity;
import com.alrevo.run.ui.activity.NearbyTeamMoreActivity;
import com.alrevo.run.ui.activity.SearchActivity;
import com.alrevo.run.ui.activity.SearchConditionActivity;
import com.alrevo.run.ui.activity.SearchResultActivity;
import com.alrevo.run.ui.activity.TeamDetailsActivityNew;
import com.alrevo.run.ui.activity.TeamMemberNewActivity;
import com.alrevo.run.ui.discovery.RunningTeamFragment;
import com.alrevo.run.util.PreferenceManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import static java.util.Collections.singletonMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the team tab: a team one user created is found on another user's team tab (and
 * its more nearby teams; the tab's messages open the message kinds), joined from its page and listed
 * on the member screen; a new user creates a team from the tab's create button; the tab's search
 * finds a team by name; the captain rewrites its description, a member quits through the team settings, a captain
 * with members can't.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamTabTest {
    @After
    public void closeMain() {
        TestBackend.closeMain();
    }

    @Before
    public void backend() throws Exception {
        TestBackend.start();
    }

    /**
     * Signs in the captain and posts a JSON body with the name, the coordinates as strings (30.0
     * becomes "30.0") and an empty dsc, address and place. It returns the new team's id. The
     * captain stays signed in, and callers rely on that.
     */
    static int createTeam(String captainPhone, String name, double lat, double lon) throws Exception {
        TestBackend.signIn(captainPhone);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), "{\"name\":\"" + name
                + "\",\"dsc\":\"\",\"lat\":\"" + lat + "\",\"lon\":\"" + lon + "\",\"address\":\"\",\"place\":\"\"}");
        return ServiceGenerator.INSTANCE.getTeamService().create(body).execute().body().getData().getId();
    }

    /**
     * Counts only the first page of up to 50 members, which covers the few members each test adds.
     */
    static int memberCount(int teamId) throws Exception {
        return ServiceGenerator.INSTANCE.getTeamService().members(String.valueOf(teamId), 1, 50, "", "")
                .execute().body().getData().getList().size();
    }

    /** The team settings as the team tab's menu opens them for the signed-in user, who taps the entry there. */
    public static void tapInSettings(int teamId, int entry) throws Exception {
        // Fetches the team as the signed-in user sees it, so the role passed below comes from the
        // backend.
        Team.Details team = ServiceGenerator.INSTANCE.getTeamService().id(String.valueOf(teamId)).execute().body().getData();
        ActivityController<TeamEditActivity> settings = Robolectric.buildActivity(TeamEditActivity.class,
                new Intent().putExtra("detail", team).putExtra("team_role", team.getRole())).setup();
        TestBackend.settle(); // its uniform answer comes first (the page needs its screen for it)
        while (TestBackend.started() != null) { }
        // Taps only after the drain above, so the next intent read belongs to this entry.
        TestBackend.tap(settings.get().findViewById(entry));
        settings.pause().stop().destroy(); // its page is one for the process (TeamEditFragment.instance)
    }

    /** The team tab of the main screen as the signed-in member of the team sees it, who taps the control there (@After closes it). */
    public static void tapOnTab(int teamId, int control) throws Exception {
        // The main screen is opened here and closed by the @After of the calling test.
        MainIndexActivity main = TestBackend.openMain(new Intent()).get();
        // the tab reads the team from the profile the main screen fetches as it opens
        TestBackend.waitFor(() -> PreferenceManager.INSTANCE.getUser().getTeam_info() != null
                && String.valueOf(teamId).equals(PreferenceManager.INSTANCE.getUser().getTeam_info().getId()) ? true : null);
        // Switches to the team tab; the fragment is then found by the tag made from its class
        // name.
        main.findViewById(R.id.rb_running_team).performClick();
        RunningTeamFragment tab = (RunningTeamFragment) main.getSupportFragmentManager().findFragmentByTag(RunningTeamFragment.class.getName());
        // Waits until the tab has loaded this very team, not just any team data.
        TestBackend.waitFor(() -> tab.teamDetails != null && String.valueOf(teamId).equals(tab.getTeamData().getId()) ? true : null);
        TestBackend.settle();
        // Clears intents started while the tab loaded, so the caller's nextStarted() gets the one
        // from the tap.
        while (TestBackend.started() != null) { }
        TestBackend.tap(tab.getView().findViewById(control));
    }

    /** A view of the dialog fragment (CommonDialog) the screen shows last. */
    static View dialogView(FragmentActivity screen, int id) {
        // Walks every fragment and returns the first view with the id found in a DialogFragment
        // whose dialog exists; returns null when none has it.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                View v = ((DialogFragment) f).getDialog().findViewById(id);
                if (v != null) return v;
            }
        }
        return null;
    }

    private static <T extends Activity> T follow(Class<T> type) throws Exception {
        Intent next = TestBackend.nextStarted();
        // Checks that the next intent targets the expected screen, so a wrong screen fails here
        // with both class names.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void aTeamIsFoundOnTheTabJoinedAndListedByAnotherUser() throws Exception {
        // One user creates the team; a different user, signed in next, finds it.
        int teamId = createTeam("13900001211", "Bayside Runners", 31.5, 121.25);
        TestBackend.signIn("13900001212");
        // The second user stands at the team's own coordinates, and the nearby list's first row
        // must then be this team.
        PreferenceManager.INSTANCE.setLat(31.5);
        PreferenceManager.INSTANCE.setLon(121.25);
        MainIndexActivity main = TestBackend.openMain(new Intent()).get();
        main.findViewById(R.id.rb_running_team).performClick();
        TestBackend.settle();
        while (TestBackend.started() != null) { }
        RunningTeamFragment tab = (RunningTeamFragment) main.getSupportFragmentManager().findFragmentByTag(RunningTeamFragment.class.getName());
        RecyclerView nearby = tab.getView().findViewById(R.id.fragment_running_team_near);
        // The first row is kept for the tap that opens the team page further down.
        View first = TestBackend.waitFor(() -> nearby.findViewHolderForAdapterPosition(0)).itemView;
        assertEquals("Bayside Runners", ((TextView) first.findViewById(R.id.item_discovery_find_team_name)).getText().toString());
        TestBackend.tap(tab.getView().findViewById(R.id.iv_message));
        RecyclerView kinds = follow(MessageCenterActivity.class).findViewById(R.id.rv_message);
        View kind = TestBackend.waitFor(() -> kinds.findViewHolderForAdapterPosition(0)).itemView;
        // The message screen's first kind row must read 系统消息.
        assertEquals("系统消息", ((TextView) kind.findViewById(R.id.tv_message_name)).getText().toString());
        TestBackend.tap(tab.getView().findViewById(R.id.fragment_running_team_change));
        RecyclerView more = follow(NearbyTeamMoreActivity.class).findViewById(R.id.data_recyclerview);
        TestBackend.tap(TestBackend.waitFor(() -> more.findViewHolderForAdapterPosition(0)).itemView);
        // The row in the "more" list must start a page for this team; the intent is read but no
        // activity is built from it.
        assertEquals(teamId, TestBackend.nextStarted().getIntExtra("team_id", 0));
        // The page is opened from the tab's first nearby row, and this is the intent follow()
        // builds.
        TestBackend.tap(first.findViewById(R.id.item_discovery_find_team_container));

        TeamDetailsActivityNew page = follow(TeamDetailsActivityNew.class);
        // Waits until the page has loaded the team data.
        TestBackend.waitFor(() -> page.mTeamData);
        assertEquals("Bayside Runners", page.mTeamData.getName());
        TestBackend.tap(page.findViewById(R.id.activity_team_details_new_join));
        TestBackend.settle();
        // The test taps the join dialog's negative button, and the count then reaching 2 (captain
        // and this user) shows the join went through.
        TestBackend.tap(page.getAlertDialog().findViewById(R.id.dialog_layout_negativeButton));
        TestBackend.waitFor(() -> memberCount(teamId) == 2 ? true : null);

        while (TestBackend.started() != null) { }
        long now = SystemClock.uptimeMillis();
        View avatars = page.findViewById(R.id.activity_team_details_new_nested_member_recylerview);
        // A raw down/up pair 50 ms apart at the list's corner (0, 0) is dispatched to the avatar
        // list to open the member screen.
        avatars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        avatars.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 0, 0, 0));
        TeamMemberNewActivity members = follow(TeamMemberNewActivity.class);
        RecyclerView list = members.findViewById(R.id.data_recyclerview);
        // Both members, captain and joiner, must be listed.
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 2 ? true : null);
    }

    @Test
    public void theCreateScreenCreatesATeamLedByItsUser() throws Exception {
        TestBackend.signIn("13900001213");
        // The camera choice of the avatar dialog is tapped below with this permission granted to
        // the application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainIndexActivity main = TestBackend.openMain(new Intent()).get();
        main.findViewById(R.id.rb_running_team).performClick();
        TestBackend.settle();
        while (TestBackend.started() != null) { }
        View tab = main.getSupportFragmentManager().findFragmentByTag(RunningTeamFragment.class.getName()).getView();
        TestBackend.tap(tab.findViewById(R.id.fragment_discovery_focus_content_header_create));
        CreateTeamActivity create = follow(CreateTeamActivity.class);
        TestBackend.tap(create.findViewById(R.id.layout_set_avatar));
        TestBackend.settle();
        TestBackend.tap(dialogView(create, R.id.camera));
        Intent camera = shadowOf(create).getNextStartedActivity();
        // Writes a 60×60 PNG to the file the screen gave the camera, then returns RESULT_OK with
        // no data, as a camera that saved to the given file would.
        try (FileOutputStream out = new FileOutputStream(create.getCameraFile())) {
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(create).receiveResult(camera, Activity.RESULT_OK, null);
        ((EditText) create.findViewById(R.id.input_team_name)).setText("Canal Crew");
        ((EditText) create.findViewById(R.id.input_team_dsc)).setText("Evening runs by the canal");

        while (TestBackend.started() != null) { }
        TestBackend.tap(create.findViewById(R.id.edit_run_point));
        RunPointEditActivity point = follow(RunPointEditActivity.class);
        TestBackend.tap(point.findViewById(R.id.layout_point_search));
        // Delivers a picked place to the point editor; point_name is the value later kept as the
        // team's address.
        shadowOf(point).receiveResult(shadowOf(point).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("point_name", "North gate").putExtra("point_place", "Canal park")
                .putExtra("point_lat", 30.25).putExtra("point_lon", 120.5));
        TestBackend.tap(point.findViewById(R.id.header_confirm));

        TestBackend.tap(create.findViewById(R.id.btn_create_team));
        TestBackend.settle();
        // Confirms the dialog that the create button shows.
        TestBackend.tap(dialogView(create, R.id.btn_confirm));
        // Polls started() until an intent for the main screen appears, which ends the create flow.
        TestBackend.waitFor(() -> {
            Intent next = TestBackend.started();
            return next != null && next.getComponent().getClassName().equals(MainIndexActivity.class.getName()) ? next : null;
        });
        // The new team's id is read from the signed-in user's stored profile.
        Team.Details team = ServiceGenerator.INSTANCE.getTeamService()
                .id(PreferenceManager.INSTANCE.getUser().getTeam_info().getId()).execute().body().getData();
        assertEquals("Canal Crew", team.getName());
        // Role 1 is the role the quit test gives the captain.
        assertEquals(1, team.getRole());
        assertEquals("North gate", team.getAddress());
    }

    @Test
    public void aMemberQuitsFromTheTeamSettingsButACaptainWithMembersCannot() throws Exception {
        int teamId = createTeam("13900001214", "Quarry Runners", 30.0, 120.0);
        TestBackend.signIn("13900001215");
        ServiceGenerator.INSTANCE.getTeamService().join(String.valueOf(teamId)).execute();
        // Role 0 is a plain member. Their quit must bring the count down to 1, the captain alone.
        ActivityController<TeamEditActivity> member = quitFromSettings(teamId, 0);
        TestBackend.waitFor(() -> memberCount(teamId) == 1 ? true : null);
        TestBackend.settle();
        // Torn down before the captain's settings open, since quitFromSettings expects one
        // settings screen at a time.
        member.pause().stop().destroy();

        TestBackend.signIn("13900001215");
        // The member joins again, so the captain has a member when trying to quit.
        ServiceGenerator.INSTANCE.getTeamService().join(String.valueOf(teamId)).execute();
        TestBackend.signIn("13900001214");
        ActivityController<TeamEditActivity> captain = quitFromSettings(teamId, 1);
        TestBackend.settle();
        // The count staying at 2 and the screen not finishing together show the captain's quit was
        // refused.
        assertEquals(2, memberCount(teamId));
        assertEquals(false, captain.get().isFinishing());
        captain.pause().stop().destroy();
    }

    @Test
    public void theCaptainRewritesTheTeamDescriptionInTheSettings() throws Exception {
        int teamId = createTeam("13900001216", "Meadow Runners", 30.0, 120.0);
        // Fetched from the backend, so the settings get the team's real detail and role.
        Team.Details team = ServiceGenerator.INSTANCE.getTeamService().id(String.valueOf(teamId)).execute().body().getData();
        ActivityController<TeamEditActivity> controller = Robolectric.buildActivity(TeamEditActivity.class,
                new Intent().putExtra("detail", team).putExtra("team_role", team.getRole())).setup();
        TeamEditActivity settings = controller.get();
        while (TestBackend.started() != null) { }
        settings.findViewById(R.id.layout_team_info).performClick();
        // The info row starts the description editor; its intent is kept for receiveResult below.
        Intent editIntent = TestBackend.nextStarted();
        EditTeamDscActivity edit = Robolectric.buildActivity(EditTeamDscActivity.class, editIntent).setup().get();
        ((EditText) edit.findViewById(R.id.input_editor_what)).setText("Dawn runs on the meadow loop");
        TestBackend.tap(edit.findViewById(R.id.header_confirm));
        // Delivers the editor's result to the settings screen, which sends the new description to
        // the backend.
        shadowOf(settings).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // Polls the backend until the team's dsc matches the text typed above.
        TestBackend.waitFor(() -> "Dawn runs on the meadow loop".equals(ServiceGenerator.INSTANCE.getTeamService()
                .id(String.valueOf(teamId)).execute().body().getData().getDsc()) ? true : null);
        TestBackend.settle();
        // Torn down so no settings screen is left for the next test.
        controller.pause().stop().destroy();
    }

    /** The tab's search (and the team search screen) finds a team by a part of its name, shows its distance with one km and opens the team's page; its filter searches. */
    @Test
    public void theSearchScreenFindsATeamByNameAndOpensItsPage() throws Exception {
        int teamId = createTeam("13900001242", "Lantern Runners", 30.0, 120.0);
        // The team is searched for by a user other than its creator.
        TestBackend.signIn("13900001243");
        MainIndexActivity main = TestBackend.openMain(new Intent()).get();
        main.findViewById(R.id.rb_running_team).performClick();
        TestBackend.settle();
        while (TestBackend.started() != null) { }
        View tab = main.getSupportFragmentManager().findFragmentByTag(RunningTeamFragment.class.getName()).getView();
        TestBackend.tap(tab.findViewById(R.id.add_iv));
        AddSearchActivity add = follow(AddSearchActivity.class);
        TestBackend.tap(add.findViewById(R.id.tv_search_content));
        SearchActivity found = follow(SearchActivity.class);
        EditText box = found.findViewById(R.id.et_search_content);
        box.setText("Lantern");
        // onEditorAction with IME_ACTION_SEARCH runs the search as the keyboard's search key
        // would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView hits = found.findViewById(R.id.data_recyclerview);
        View hit = TestBackend.waitFor(() -> hits.findViewHolderForAdapterPosition(0)).itemView;
        String distance = ((TextView) hit.findViewById(R.id.tv_distance)).getText().toString();
        // Digits, a dot, exactly two digits, then "km": "12.34km" passes while "12.3km" or "12.34
        // km" fail. The text itself is the failure message.
        assertTrue(distance, distance.matches("\\d+\\.\\d\\dkm"));
        TestBackend.tap(hit);
        // Tapping the hit must start the page for this team; the intent is consumed without being
        // built.
        assertEquals(teamId, TestBackend.nextStarted().getIntExtra("team_id", 0));
        // Cancel leaves the search screen; the filter is reached next from the add screen.
        TestBackend.tap(found.findViewById(R.id.tv_search_cancel));
        TestBackend.tap(add.findViewById(R.id.tv_search_condition));
        Activity condition = follow(SearchConditionActivity.class);
        TestBackend.tap(condition.findViewById(R.id.lay_team_area));
        TestBackend.tap(condition.findViewById(R.id.tv_condition_search));
        // Picking the area condition and searching must start the result screen.
        assertEquals(SearchResultActivity.class.getName(), TestBackend.nextStarted().getComponent().getClassName());

        // The second search path builds the team search screen directly, with no intent.
        SearchTeamActivity search = Robolectric.buildActivity(SearchTeamActivity.class).setup().get();
        View page = search.getSupportFragmentManager().findFragmentById(R.id.team_fragment_container).getView();
        EditText input = page.findViewById(R.id.input_search_team);
        input.setText("Lantern");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = page.findViewById(R.id.rv_team);
        // Clears earlier intents, so the one read below comes from the row click.
        while (TestBackend.started() != null) { }
        TestBackend.waitFor(() -> list.findViewHolderForAdapterPosition(0)).itemView.performClick();
        Intent next = TestBackend.nextStarted();
        assertEquals(TeamDetailsActivityNew.class.getName(), next.getComponent().getClassName());
        assertEquals(teamId, next.getIntExtra("team_id", 0));
    }

    /** The share button of the member's team tab shows the invite poster; its QR code carries the team's invite link; it is saved as a picture. */
    @Test
    public void theInvitePosterOfTheTeamTabCarriesTheTeamsInviteLink() throws Exception {
        int teamId = createTeam("13900001241", "Wharf Runners", 30.0, 120.0);
        // Signing in again as the creator returns the User whose invite code the expected link
        // needs.
        User captain = TestBackend.signIn("13900001241");
        tapOnTab(teamId, R.id.toolbar_share);
        // The poster is the latest popup window the application shows.
        View poster = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ImageView code = (ImageView) poster.findViewById(R.id.dialog_team_sqcode_code);
        Bitmap qr = ((BitmapDrawable) code.getDrawable()).getBitmap();
        // One int per pixel: width × height entries, read row by row with the width as stride.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // The bitmap is the bare code: read it as such (ZXing's finder misses about one content in 25 here).
        String link = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))), singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();
        // The link must be the api.base.url system property, then
        // invite?team_id=<id>&invite_code=<captain's code>.
        assertEquals(System.getProperty("api.base.url") + "invite?team_id=" + teamId + "&invite_code=" + captain.getInvite_code(), link);

        TestBackend.settle();
        TestBackend.tap(poster.findViewById(R.id.dialog_team_sqcode_download));
        User me = PreferenceManager.INSTANCE.getUser();
        // The expected name is team name + nick + user id + ".jpg" in external storage.
        // File.length() is 0 for a missing file, so a length above 0 also proves the file exists.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Wharf Runners" + me.getNick_name() + me.getId() + ".jpg").length() > 0);
    }

    /** The team settings as the team page opens them (one settings screen at a time), quit confirmed. */
    private ActivityController<TeamEditActivity> quitFromSettings(int teamId, int role) throws Exception {
        // Only id and role are set, unlike tapInSettings, which fetches the full team from the
        // backend.
        Team.Details team = new Team.Details();
        team.setId(String.valueOf(teamId));
        team.setRole(role);
        ActivityController<TeamEditActivity> controller = Robolectric.buildActivity(TeamEditActivity.class,
                new Intent().putExtra("detail", team).putExtra("team_role", role)).setup();
        controller.get().findViewById(R.id.quit_team).performClick();
        // The quit asks for confirmation in an alert dialog; the positive button confirms it.
        controller.get().getAlertDialog().findViewById(R.id.dialog_layout_positiveButton).performClick();
        // The controller is returned still alive, so the caller can wait on the backend and then
        // tear it down.
        return controller;
    }
}
