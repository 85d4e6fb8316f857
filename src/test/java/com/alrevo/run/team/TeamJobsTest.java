/*
 * Robolectric tests that drive the team screens against the local test backend. Each test seeds
 * teams, members and events through the Retrofit services from ServiceGenerator and switches the
 * acting account with TestBackend.signIn. It then builds the screen under test and follows the
 * intents that screen starts. Waits poll views or backend queries until a condition holds, and
 * outcomes are mostly checked by asking the backend as well as the views. The backend is started
 * before every test and the main screen is closed after it. Helpers build event drafts, publish
 * events, count sign-ups, open event pages and feed location fixes.
 */
package com.alrevo.run.team;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alrevo.run.R;
import com.alrevo.run.adapter.TeamMemberAdapter;
import com.alrevo.run.TestBackend;
import com.alrevo.run.api.ServiceGenerator;
import com.alrevo.run.model.ActivityPhoto;
import com.alrevo.run.model.Team;
import com.alrevo.run.model.TeamActionDetail;
import com.alrevo.run.service.UploadService;
import com.alrevo.run.team.activity.EditTeamActionActivity;
import com.alrevo.run.team.activity.PublishActionActivity;
import com.alrevo.run.team.activity.PublishNoticeActivity;
import com.alrevo.run.team.activity.RemoveTeamMembersActivity;
import com.alrevo.run.team.activity.RunPointEditActivity;
import com.alrevo.run.team.activity.SelectManagerActivity;
import com.alrevo.run.team.activity.SetTeamEventRoleActivity;
import com.alrevo.run.team.activity.SetTeamManagerActivity;
import com.alrevo.run.team.activity.TagDetailsActivity;
import com.alrevo.run.team.activity.TeamActionActivity;
import com.alrevo.run.team.activity.TeamActionCaptainDetailActivity;
import com.alrevo.run.team.activity.TeamActionManageActivity;
import com.alrevo.run.team.activity.TeamActionHasSignActivity;
import com.alrevo.run.team.activity.TeamActionPreViewActivity;
import com.alrevo.run.team.activity.TeamActionSignActivity;
import com.alrevo.run.team.activity.TeamNoticeActivity;
import com.alrevo.run.team.model.http.Manager;
import com.alrevo.run.team.model.http.PreviewData;
import com.alrevo.run.team.model.http.RoleMsg;
import com.alrevo.run.team.model.http.SignUpBody;
import com.alrevo.run.team.model.http.SignUpInfo;
import com.alrevo.run.team.model.http.TeamActionUpload;
import com.alrevo.run.util.PreferenceManager;
import com.alrevo.run.ui.activity.TeamMemberNewActivity;
import com.alrevo.run.team.view.adapter.TeamActionAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The captain makes a member an admin, who then publishes a notice that is
 * listed; the captain removes a member and an admin; a member signs up for a published event from
 * the team's event list; sign-ups close at the deadline and when the event is closed; the captain
 * closes an event with a picture from its page; the captain publishes an event at a place picked by
 * moving the map from the current position, and a member finds it; the history tab and "my events";
 * a check-in far from the event is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamJobsTest {
    /**
     * Pairs with backend() below: every test runs with the backend started and ends with the main
     * screen closed.
     */
    @After
    public void closeMain() {
        TestBackend.closeMain();
    }

    @Before
    public void backend() throws Exception {
        TestBackend.start();
    }

    /** A kept event draft: the served poster as cover, one detail picture, all six sign-up fields, starting tomorrow. */
    private static PreviewData eventDraft(String theme, String des, PreviewData.PreviewImage picture) {
        PreviewData draft = new PreviewData();
        // The cover's address is the backend's base URL plus the poster's relative path, and that
        // relative path is also the image's second value.
        String poster = System.getProperty("api.base.url") + "files/team/poster.jpg";
        draft.setCover(new PreviewData.PreviewImage(poster, "team/poster.jpg"));
        draft.getPictureList().add(picture);
        draft.setTheme(theme);
        draft.setDes(des);
        // The start is 86,400,000 ms (24 h) from now and the end 7,200,000 ms (2 h) after it; the
        // sign-up deadline is set equal to the start.
        draft.setStartTime(System.currentTimeMillis() + 86_400_000L);
        draft.setEndTime(draft.getStartTime() + 7_200_000L);
        draft.setDeadLine(draft.getStartTime());
        draft.setTagPosition(0);
        // Adds the six sign-up fields as SignUpInfo(0, name, 1), kept in this array's order.
        for (String name : new String[]{"姓名", "电话号码", "性别", "身份证号", "队伍", "邮箱"}) draft.getSignUpList().add(new SignUpInfo(0, name, 1));
        return draft;
    }

    private static <T extends Activity> T follow(Class<T> type) throws Exception {
        // Pops the next intent recorded by TestBackend and fails unless it targets the expected
        // class. The activity is then built from that same intent, so the extras the previous
        // screen put in reach it.
        Intent next = TestBackend.nextStarted();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Publishes through the photo service as whichever account is signed in. The event starts 24 h
     * from now, lasts 2 h at 30.0, 120.0 and takes the given sign-up end in epoch ms. Returns the
     * id the backend assigns, read through getTeam_notice_id.
     */
    static int publishEvent(int teamId, long signUpEnd) throws Exception {
        TeamActionUpload event = new TeamActionUpload();
        event.setTeam_id(teamId);
        event.setTitle("Night run");
        event.setStartTime(System.currentTimeMillis() + 86_400_000L);
        event.setEndTime(event.getStartTime() + 7_200_000L);
        event.setSignupEndTime(signUpEnd);
        event.setLat("30.0");
        event.setLon("120.0");
        return ServiceGenerator.INSTANCE.getPhotoService().addTeamAction(event).execute().body().getData().getTeam_notice_id();
    }

    private static int signUps(int teamId, int actionId) throws Exception {
        // Counts only the first page (page 1, size 10) of the event's sign-up list, so the count
        // is exact only up to 10 sign-ups.
        return ServiceGenerator.INSTANCE.getPhotoService().signUpList(teamId, actionId, 1, 10).execute().body().getData().getList().size();
    }

    /** The event page as the team's event list opens it, once its details came. */
    private static TeamActionPreViewActivity eventPage(int teamId, int actionId) throws Exception {
        TeamActionPreViewActivity page = Robolectric.buildActivity(TeamActionPreViewActivity.class, new Intent()
                .putExtra("team_action_id", actionId).putExtra("team_id", teamId).putExtra("team_role", 0)).setup().get();
        TextView count = page.findViewById(R.id.fragment_team_action_preview_member_num);
        // The member count text stays empty until the event details load, so a non-empty count
        // marks the page as ready.
        TestBackend.waitFor(() -> count.getText().length() > 0 ? true : null);
        return page;
    }

    /** Signs up from the event page through the sign-up screen it opens. */
    private static TeamActionSignActivity signUpFromPage(int teamId, int actionId) throws Exception {
        TeamActionPreViewActivity page = eventPage(teamId, actionId);
        // Empties the intents started while the page loaded, so follow below reads the one that
        // the sign-up tap starts.
        while (TestBackend.started() != null) { }
        page.findViewById(R.id.fragment_team_action_preview_signup).performClick();
        TeamActionSignActivity sign = follow(TeamActionSignActivity.class);
        // Taps sign-up on the sign-up screen, then settles so the request's outcome is in before
        // the caller asserts.
        sign.findViewById(R.id.activity_team_action_registration_manage_sign).performClick();
        TestBackend.settle();
        return sign;
    }

    @Test
    public void anAdminTheCaptainPicksPublishesANoticeThatIsListed() throws Exception {
        int teamId = TeamTabTest.createTeam("13900001203", "Riverside Runners", 30.0, 120.0);
        TestBackend.signIn("13900001208");
        // The join call acts for the account signed in just above, which is why every join in
        // these tests follows a signIn.
        ServiceGenerator.INSTANCE.getTeamService().join(String.valueOf(teamId)).execute();

        TestBackend.signIn("13900001203");
        SetTeamManagerActivity admins = Robolectric.buildActivity(SetTeamManagerActivity.class,
                new Intent().putExtra("team_id", String.valueOf(teamId))).setup().get();
        TestBackend.settle();
        // Drains the intents left over from setup, so follow reads the selection screen's intent.
        while (TestBackend.started() != null) { }
        admins.findViewById(R.id.layout_add_manager).performClick();
        SelectManagerActivity pick = follow(SelectManagerActivity.class);
        RecyclerView candidates = pick.findViewById(R.id.recycler_view);
        // Tapping the first candidate picks that person; the selection screen then finishes on its
        // own, which the next wait detects.
        TestBackend.waitFor(() -> candidates.findViewHolderForAdapterPosition(0)).itemView.performClick();
        TestBackend.waitFor(() -> pick.isFinishing() ? true : null);
        assertEquals(1, candidates.getAdapter().getItemCount());

        TestBackend.signIn("13900001208");
        Team.Details team = ServiceGenerator.INSTANCE.getTeamService().id(String.valueOf(teamId)).execute().body().getData();
        // As the picked member, the team details now report role 5.
        assertEquals(5, team.getRole());
        TeamTabTest.tapOnTab(teamId, R.id.activity_team_details_new_nested_notice_container);
        // The notice list is built from the intent that the tab tap started.
        TeamNoticeActivity list = Robolectric.buildActivity(TeamNoticeActivity.class, TestBackend.nextStarted()).setup().get();
        while (TestBackend.started() != null) { }
        TestBackend.tap(list.findViewById(R.id.tv_option));
        Intent publishIntent = TestBackend.nextStarted();
        PublishNoticeActivity publish = Robolectric.buildActivity(PublishNoticeActivity.class, publishIntent).setup().get();
        ((EditText) publish.findViewById(R.id.activity_publish_notice)).setText("Sunday 7:00 at the north gate");
        shadowOf(publish).clickMenuItem(R.id.menu_done);
        TestBackend.waitFor(() -> publish.isFinishing() ? true : null);
        // Activities built one by one are not linked, so the publisher's result code and intent
        // are handed to the list by hand; the wait below shows the list then reloads.
        shadowOf(list).receiveResult(publishIntent, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
        RecyclerView notices = list.findViewById(R.id.rv_notices);
        TestBackend.waitFor(() -> notices.getAdapter().getItemCount() == 1 ? true : null);
        // Reading the backend's notice list shows the text was stored, not only shown on screen.
        assertEquals("Sunday 7:00 at the north gate", ServiceGenerator.INSTANCE.getPhotoService()
                .getNoticeList(teamId, 1, 10).execute().body().getData().getList().get(0).content);
    }

    @Test
    public void theCaptainRemovesAMemberFromTheRemovalList() throws Exception {
        int teamId = TeamTabTest.createTeam("13900001217", "Orchard Runners", 30.0, 120.0);
        TestBackend.signIn("13900001218");
        ServiceGenerator.INSTANCE.getTeamService().join(String.valueOf(teamId)).execute();
        TestBackend.signIn("13900001217");
        RemoveTeamMembersActivity remove = Robolectric.buildActivity(RemoveTeamMembersActivity.class,
                new Intent().putExtra("team_id", String.valueOf(teamId)).putExtra("team_role", 1)).setup().get();
        RecyclerView rows = remove.findViewById(R.id.recycler_view);
        View row = TestBackend.waitFor(() -> rows.findViewHolderForAdapterPosition(0)).itemView;
        TestBackend.settle();
        TestBackend.tap(row);
        assertEquals(1, rows.getAdapter().getItemCount());
        TestBackend.tap(remove.findViewById(R.id.toolbar_remove));
        // Clicking the dialog's negative-button view is what goes on to remove the member, as the
        // wait for a member count of 1 (the captain alone) shows.
        remove.getAlertDialog().findViewById(R.id.dialog_layout_negativeButton).performClick();
        TestBackend.waitFor(() -> TeamTabTest.memberCount(teamId) == 1 ? true : null);
    }

    /**
     * The captain removes the team's last member (settings, members, menu): the removal list is left empty, and back on
     * the members list the captain shows once. The test closes its removal screen, as that page is one for the process
     * (RemoveMembersFragment.getInstance).
     */
    @Test
    public void theRemovedLastMemberLeavesBothLists() throws Exception {
        int teamId = TeamTabTest.createTeam("13936300101", "Osprey Runners", 30.0, 120.0);
        TestBackend.signIn("13936300102");
        ServiceGenerator.INSTANCE.getTeamService().join(String.valueOf(teamId)).execute();
        TestBackend.signIn("13936300101");

        TeamTabTest.tapInSettings(teamId, R.id.layout_team_member);
        TeamMemberNewActivity members = follow(TeamMemberNewActivity.class);
        TeamMemberAdapter shown = (TeamMemberAdapter) ((RecyclerView) members.findViewById(R.id.data_recyclerview)).getAdapter();
        TestBackend.waitFor(() -> shown.getMembers().size() == 2 ? true : null);
        members.findViewById(R.id.tv_option).performClick();
        // The members menu is a popup window, so it is reached through the application shadow's
        // latest popup rather than through the activity's views.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.dialog_team_members_menu_remove).performClick();
        Intent removeIntent = TestBackend.nextStarted();
        // The controller is kept so that after back the screen can be taken through pause, stop
        // and destroy.
        ActivityController<RemoveTeamMembersActivity> removing = Robolectric.buildActivity(RemoveTeamMembersActivity.class, removeIntent).setup();
        RemoveTeamMembersActivity remove = removing.get();
        RecyclerView rows = remove.findViewById(R.id.recycler_view);
        View row = TestBackend.waitFor(() -> rows.findViewHolderForAdapterPosition(0)).itemView;
        TestBackend.settle();
        TestBackend.tap(row);
        TestBackend.tap(remove.findViewById(R.id.toolbar_remove));
        remove.getAlertDialog().findViewById(R.id.dialog_layout_negativeButton).performClick();
        TestBackend.waitFor(() -> TeamTabTest.memberCount(teamId) == 1 ? true : null);
        TestBackend.settle();
        // The list is empty after the removal, because the joined member was its only row.
        assertEquals(0, rows.getAdapter().getItemCount());
        // Back finishes the screen; its result code and intent are then read below.
        remove.onBackPressed();
        removing.pause().stop().destroy();

        shadowOf(members).receiveResult(removeIntent, shadowOf(remove).getResultCode(), shadowOf(remove).getResultIntent());
        TestBackend.settle();
        // There were 2 members before (the captain and the joined one) and 1 after, so the captain
        // shows once.
        assertEquals(1, shown.getMembers().size());
    }

    @Test
    public void aMemberSignsUpForAPublishedEventFromTheEventList() throws Exception {
        int teamId = TeamTabTest.createTeam("13900001204", "Harbour Runners", 30.0, 120.0);
        // Sign-ups stay open until 3,600,000 ms (1 h) from now.
        int actionId = publishEvent(teamId, System.currentTimeMillis() + 3_600_000L);
        TestBackend.signIn("13900001205");
        ServiceGenerator.INSTANCE.getTeamService().join(String.valueOf(teamId)).execute();

        TeamTabTest.tapOnTab(teamId, R.id.activity_team_details_new_nested_action_container);
        TeamActionActivity events = Robolectric.buildActivity(TeamActionActivity.class, TestBackend.nextStarted()).setup().get();
        TestBackend.settle();
        while (TestBackend.started() != null) { }
        // The pager's fragments carry FragmentPagerAdapter tags of the form
        // android:switcher:<pager id>:<position>, so suffix 0 selects the first tab's list.
        RecyclerView list = events.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.activity_team_action_viewpager + ":0").getView().findViewById(R.id.recycler_view);
        View row = TestBackend.waitFor(() -> list.findViewHolderForAdapterPosition(0)).itemView;
        TestBackend.settle();
        // Tapping the row's container opens the event page that is followed next.
        TestBackend.tap(row.findViewById(R.id.item_team_details_action_container));
        TeamActionPreViewActivity page = follow(TeamActionPreViewActivity.class);
        TextView count = page.findViewById(R.id.fragment_team_action_preview_member_num);
        TestBackend.waitFor(() -> count.getText().length() > 0 ? true : null);
        page.findViewById(R.id.fragment_team_action_preview_signup).performClick();
        TeamActionSignActivity sign = follow(TeamActionSignActivity.class);
        TestBackend.tap(sign.findViewById(R.id.activity_team_action_registration_manage_sign));
        // Polling the backend's sign-up count shows the sign-up reached the server.
        TestBackend.waitFor(() -> signUps(teamId, actionId) == 1 ? true : null);
        // A freshly opened page for the same event shows the sign-up management block now that
        // this account is signed up.
        assertEquals(View.VISIBLE, eventPage(teamId, actionId).findViewById(R.id.fragment_team_action_preview_signmanage_container).getVisibility());
    }

    @Test
    public void signUpsCloseAtTheDeadlineAndWhenTheEventIsClosed() throws Exception {
        int teamId = TeamTabTest.createTeam("13900001209", "Lagoon Runners", 30.0, 120.0);
        // This deadline is 60,000 ms (1 min) in the past, so signing up for this event must fail.
        int late = publishEvent(teamId, System.currentTimeMillis() - 60_000L);
        int shut = publishEvent(teamId, System.currentTimeMillis() + 3_600_000L);
        // The second event is closed on the backend while its deadline is still an hour away, so
        // only the closing can stop its sign-ups.
        ServiceGenerator.INSTANCE.getPhotoService().shutOffAction(shut).execute();
        TestBackend.signIn("13900001210");
        ServiceGenerator.INSTANCE.getTeamService().join(String.valueOf(teamId)).execute();

        TeamActionSignActivity sign = signUpFromPage(teamId, late);
        // The late event keeps 0 sign-ups, and the sign-up screen stays open instead of finishing.
        assertEquals(0, signUps(teamId, late));
        assertEquals(false, sign.isFinishing());

        TeamActionPreViewActivity page = eventPage(teamId, shut);
        // The closed event's page shows the closed label and hides its sign-up button.
        assertEquals("已关闭", ((TextView) page.findViewById(R.id.fragment_team_action_preview_shut)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.fragment_team_action_preview_signup).getVisibility());
    }

    /** The event role screen gives the signed-up member the captain picks the role it was opened with. */
    @Test
    public void theCaptainMakesASignedUpMemberAVolunteer() throws Exception {
        int teamId = TeamTabTest.createTeam("13900001231", "Brook Runners", 30.0, 120.0);
        int actionId = publishEvent(teamId, System.currentTimeMillis() + 3_600_000L);
        // signIn returns the signed-in user; that id is kept to match the personnel entry later.
        int member = TestBackend.signIn("13900001232").getUser_id();
        ServiceGenerator.INSTANCE.getTeamService().join(String.valueOf(teamId)).execute();
        // Signing up through the API with an empty field list puts the member on the event without
        // going through the screens.
        ServiceGenerator.INSTANCE.getPhotoService().signUpAction(new SignUpBody(actionId, new ArrayList<>(), teamId, 0)).execute();
        TestBackend.signIn("13900001231");

        SetTeamEventRoleActivity roles = Robolectric.buildActivity(SetTeamEventRoleActivity.class, new Intent()
                .putExtra("team_id", teamId).putExtra("team_action_id", actionId).putExtra("team_role", 1)).setup().get();
        // The fragment's root view is itself the RecyclerView of signed-up members.
        RecyclerView list = (RecyclerView) roles.getSupportFragmentManager().findFragmentById(R.id.team_fragment_container).getView();
        // Tapping the first row picks the only signed-up member; complete then saves and finishes
        // the screen.
        TestBackend.waitFor(() -> list.findViewHolderForAdapterPosition(0)).itemView.performClick();
        roles.findViewById(R.id.toolbar_complete).performClick();
        TestBackend.waitFor(() -> roles.isFinishing() ? true : null);
        List<Manager> workers = ServiceGenerator.INSTANCE.getTeamService()
                .getEventPersonnels(teamId, actionId).execute().body().getData();
        // Exactly one personnel entry, with the member's id, shows the pick went to the right
        // person.
        assertEquals(1, workers.size());
        assertEquals(member, workers.get(0).getUser_id());
        assertEquals(1, workers.get(0).getRole());
    }

    /** The captain of a team that isn't the first gives a signed-up member one of the team's roles from the event's members page. */
    @Test
    public void theCaptainGivesAMemberOneOfTheTeamsRolesFromTheEventsMembersPage() throws Exception {
        // A team created first by another account makes the team under test a later one.
        TeamTabTest.createTeam("13924005011", "Weir Runners", 30.0, 120.0);
        int teamId = TeamTabTest.createTeam("13924005012", "Moor Runners", 30.0, 120.0);
        RoleMsg supply = new RoleMsg();
        supply.setRole_name("补给");
        supply.setTeam_id(teamId);
        // createTeam left the captain signed in, so the new role is added as the captain.
        ServiceGenerator.INSTANCE.getPhotoService().addActionRole(supply).execute();
        int actionId = publishEvent(teamId, System.currentTimeMillis() + 3_600_000L);
        TestBackend.signIn("13924005013");
        ServiceGenerator.INSTANCE.getTeamService().join(String.valueOf(teamId)).execute();
        ServiceGenerator.INSTANCE.getPhotoService().signUpAction(new SignUpBody(actionId, new ArrayList<>(), teamId, 0)).execute();
        TestBackend.signIn("13924005012");

        TeamActionCaptainDetailActivity page = Robolectric.buildActivity(TeamActionCaptainDetailActivity.class, new Intent()
                .putExtra("action_detail", actionId).putExtra("team_id", teamId).putExtra("team_role", 1)).setup().get();
        // Pager position 1 of the captain's event page holds the event's members list.
        RecyclerView members = page.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.activity_team_action_viewpager + ":1")
                .getView().findViewById(R.id.team_event_members_rv);
        View row = TestBackend.waitFor(() -> members.findViewHolderForAdapterPosition(0)).itemView;
        // Each poll taps the role cell again and returns the latest dialog's tag layout, so the
        // wait ends once the role dialog is up.
        TagFlowLayout tags = TestBackend.waitFor(() -> {
            row.findViewById(R.id.item_team_event_members_role).performClick();
            return ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ruler_select_tag);
        });
        TestBackend.settle();
        for (int i = 0; i < tags.getChildCount(); i++) {
            // Each tag child wraps a TextView as its first child; the tag whose text matches the
            // new role's name is tapped.
            if ("补给".contentEquals(((TextView) ((ViewGroup) tags.getChildAt(i)).getChildAt(0)).getText())) TestBackend.tap(tags.getChildAt(i));
        }
        // The view with the cancel id is the one that applies the pick, as the wait on the row's
        // role text shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_donate_cancel).performClick();
        TextView role = row.findViewById(R.id.item_event_members_role_txt);
        TestBackend.waitFor(() -> "补给".contentEquals(role.getText()) ? true : null);
        // The backend's sign-up list confirms the role was stored, not only shown.
        assertEquals("补给", ServiceGenerator.INSTANCE.getPhotoService().signUpList(teamId, actionId, 1, 10).execute().body().getData().getList().get(0).getRole_name());
    }

    /** The captain removes an admin on the admins screen (settings, members, menu): edit, then the row's remove and delete. */
    @Test
    public void theCaptainRemovesAnAdmin() throws Exception {
        int teamId = TeamTabTest.createTeam("13900001235", "Fjord Runners", 30.0, 120.0);
        int admin = TestBackend.signIn("13900001236").getUser_id();
        ServiceGenerator.INSTANCE.getTeamService().join(String.valueOf(teamId)).execute();
        TestBackend.signIn("13900001235");
        // setAdmin runs while the captain is signed in, so the joined member becomes the one admin
        // row waited for below.
        ServiceGenerator.INSTANCE.getTeamService().setAdmin(admin).execute();

        TeamTabTest.tapInSettings(teamId, R.id.layout_team_member);
        follow(TeamMemberNewActivity.class).findViewById(R.id.tv_option).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.dialog_team_members_menu_set).performClick();
        SetTeamManagerActivity admins = follow(SetTeamManagerActivity.class);
        ViewGroup rows = admins.findViewById(R.id.manager_container);
        TestBackend.waitFor(() -> rows.getChildCount() == 1 ? true : null);
        // In edit mode, the row's show control is tapped before its delete control, in that order.
        admins.findViewById(R.id.toolbar_edit).performClick();
        TestBackend.tap(rows.getChildAt(0).findViewById(R.id.click_to_show));
        TestBackend.tap(rows.getChildAt(0).findViewById(R.id.click_to_delete));
        TestBackend.waitFor(() -> rows.getChildCount() == 0 ? true : null);
        TestBackend.signIn("13900001236");
        // Signed back in as the former admin, the team details now report role 0.
        assertEquals(0, ServiceGenerator.INSTANCE.getTeamService().id(String.valueOf(teamId)).execute().body().getData().getRole());
    }

    /** The captain's page of an event with a picture opens from the manage list of the team settings; it closes the event. */
    @Test
    public void theCaptainClosesAnEventWithAPictureFromItsPage() throws Exception {
        int teamId = TeamTabTest.createTeam("13900001237", "Glen Runners", 30.0, 120.0);
        TeamActionUpload event = new TeamActionUpload();
        event.setTeam_id(teamId);
        event.setTitle("Glen run");
        event.setStartTime(System.currentTimeMillis() + 86_400_000L);
        event.setEndTime(event.getStartTime() + 7_200_000L);
        event.setLat("30.0");
        event.setLon("120.0");
        // A single photo given by file name gives the event one picture, which the page's cover
        // view shows as one child.
        event.setTeam_photos(new ArrayList<>());
        event.getTeam_photos().add(new ActivityPhoto("poster.jpg", ""));
        int actionId = ServiceGenerator.INSTANCE.getPhotoService().addTeamAction(event).execute().body().getData().getTeam_notice_id();

        TeamTabTest.tapInSettings(teamId, R.id.layout_action_manage_captain);
        RecyclerView list = follow(TeamActionManageActivity.class).findViewById(R.id.fragment_team_action_rlv);
        // Clears the intents started so far, so follow reads the one the row tap starts.
        while (TestBackend.started() != null) { }
        TestBackend.tap(TestBackend.waitFor(() -> list.findViewHolderForAdapterPosition(0)).itemView
                .findViewById(R.id.item_team_details_action_container));
        TeamActionCaptainDetailActivity page = follow(TeamActionCaptainDetailActivity.class);
        TestBackend.settle();
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.fragment_team_action_preview_cover)).getChildCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.team_event_members_button).getVisibility());
        page.findViewById(R.id.fragment_team_action_preview_manage_close).performClick();
        View confirm = page.getAlertDialog().findViewById(R.id.dialog_layout_negativeButton);
        TestBackend.settle();
        // A positive height after settling shows that the confirm button was laid out in the
        // dialog.
        assertTrue(confirm.getHeight() > 0);
        confirm.performClick();
        // The event counts as closed once the backend reports activity state 3.
        TestBackend.waitFor(() -> ServiceGenerator.INSTANCE.getPhotoService().getActionDetail(actionId)
                .execute().body().getData().getActivity_state() == 3 ? true : null);
    }

    /** The event edit screen keeps the captain's new description of the event. */
    @Test
    public void theCaptainRewritesTheEventsDescription() throws Exception {
        int teamId = TeamTabTest.createTeam("13900001233", "Cove Runners", 30.0, 120.0);
        TeamActionUpload event = new TeamActionUpload();
        event.setTeam_id(teamId);
        event.setTitle("Cove run");
        event.setDes("Old route");
        event.setStartTime(System.currentTimeMillis() + 86_400_000L);
        event.setEndTime(event.getStartTime() + 7_200_000L);
        event.setLat("30.0");
        event.setLon("120.0");
        event.setTeam_photos(new ArrayList<>());
        event.getTeam_photos().add(new ActivityPhoto("poster.jpg", ""));
        int actionId = ServiceGenerator.INSTANCE.getPhotoService().addTeamAction(event).execute().body().getData().getTeam_notice_id();
        // The team details and the event detail are fetched as objects and put in the intent, the
        // way the edit screen expects to be opened.
        Team.Details team = ServiceGenerator.INSTANCE.getTeamService().id(String.valueOf(teamId)).execute().body().getData();
        TeamActionDetail detail = ServiceGenerator.INSTANCE.getPhotoService().getActionDetail(actionId).execute().body().getData();

        EditTeamActionActivity edit = Robolectric.buildActivity(EditTeamActionActivity.class,
                new Intent().putExtra("detail", team).putExtra("action_detail", detail)).setup().get();
        ((EditText) edit.findViewById(R.id.fragment_publish_action_content)).setText("New route by the cove");
        shadowOf(edit).clickMenuItem(R.id.menu_done);
        TestBackend.waitFor(() -> edit.isFinishing() ? true : null);
        // The description is read back from the backend to show the edit was saved.
        assertEquals("New route by the cove", ServiceGenerator.INSTANCE.getPhotoService().getActionDetail(actionId)
                .execute().body().getData().getDes());
    }

    /**
     * The captain opens the event form on a kept draft; the place screen starts at the current
     * position, and the captain drags the map to the place (its province, city and district come from
     * the map web API's reverse geocode and the regions the app loaded) and publishes; a member finds
     * the event in the team's events with that place.
     */
    @Test
    public void theCaptainPublishesAnEventAtAPlacePickedOnTheMapThatAMemberFinds() throws Exception {
        int teamId = TeamTabTest.createTeam("13924005001", "Bund Runners", 31.23, 121.48);
        TestBackend.signIn("13924005002");
        ServiceGenerator.INSTANCE.getTeamService().join(String.valueOf(teamId)).execute();
        TestBackend.signIn("13924005001");
        AddressManageActivityTest.launchKeepingRegions();
        PreviewData draft = eventDraft("Bund night run", "Along the river", new PreviewData.PreviewImage(
                System.getProperty("api.base.url") + "files/team/poster.jpg", "team/poster.jpg"));
        // Storing the draft and turning on setUseSave makes the publish form open filled from it.
        PreferenceManager.INSTANCE.setPreviewData(draft);
        PreferenceManager.INSTANCE.setUseSave(true);

        Application app = RuntimeEnvironment.getApplication();
        // Location permission is granted before the form is built, so the place screen can take
        // the simulated fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PublishActionActivity publish = Robolectric.buildActivity(PublishActionActivity.class,
                new Intent().putExtra("team_id", teamId).putExtra("team_role", 1)).setup().get();
        TestBackend.settle();
        while (TestBackend.started() != null) { }
        // the type row opens the event types; one is picked and confirmed
        TestBackend.tap(publish.findViewById(R.id.fragment_publish_action_type));
        Intent typesIntent = TestBackend.nextStarted();
        TagDetailsActivity types = Robolectric.buildActivity(TagDetailsActivity.class, typesIntent).setup().get();
        TagFlowLayout typeTags = types.findViewById(R.id.activity_tag_detail_select);
        TestBackend.waitFor(() -> typeTags.getChildCount() > 0 ? true : null);
        TestBackend.settle();
        TestBackend.tap(typeTags.getChildAt(0));
        TestBackend.tap(types.findViewById(R.id.tv_text));
        // The types screen's result is handed to the form by hand; the form's type row must then
        // show its event_type string.
        shadowOf(publish).receiveResult(typesIntent, Activity.RESULT_OK, shadowOf(types).getResultIntent());
        assertEquals(shadowOf(types).getResultIntent().getStringExtra("event_type"),
                ((TextView) publish.findViewById(R.id.fragment_publish_action_type)).getText().toString());
        // the sign-up deadline row's picker, done at its first day and hour
        TestBackend.tap(publish.findViewById(R.id.fragment_publish_action_limitime_container));
        Dialog picker = ShadowDialog.getLatestDialog();
        TestBackend.settle();
        // Pressing done without moving the wheels keeps the first day and hour, which the row
        // shows as 00:00 in the morning.
        TestBackend.tap(picker.findViewById(R.id.dialog_city_picker_done));
        assertTrue(((TextView) publish.findViewById(R.id.fragment_publish_action_limitime)).getText().toString().contains("上午  00:00"));
        TestBackend.tap(publish.findViewById(R.id.fragment_publish_action_position));
        RunPointEditActivity point = follow(RunPointEditActivity.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2320);
        here.setLongitude(121.4850);
        // The fix is simulated after the place screen is up, so the map starts from this point
        // before the drag.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        TestBackend.settle();
        // Dragging the map 700 px to the left moves its centre about 6 km east, into 浦东新区.
        TestBackend.drag(point.findViewById(R.id.map_point), 750, 300, 50, 300);
        TestBackend.settle();
        point.findViewById(R.id.header_confirm).performClick();
        // The form's position line is the address that the reverse geocode returned for the new
        // map centre.
        assertEquals("上海市浦东新区世纪大道", ((TextView) publish.findViewById(R.id.fragment_publish_action_position)).getText().toString());
        TestBackend.tap(publish.findViewById(R.id.fragment_publish_action_publish));
        TestBackend.waitFor(() -> publish.isFinishing() ? true : null);

        TestBackend.signIn("13924005002");
        TeamTabTest.tapOnTab(teamId, R.id.activity_team_details_new_nested_action_container);
        TeamActionActivity events = Robolectric.buildActivity(TeamActionActivity.class, TestBackend.nextStarted()).setup().get();
        TestBackend.settle();
        while (TestBackend.started() != null) { }
        RecyclerView list = events.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.activity_team_action_viewpager + ":0").getView().findViewById(R.id.recycler_view);
        TestBackend.waitFor(() -> list.findViewHolderForAdapterPosition(0)).itemView
                .findViewById(R.id.item_team_details_action_container).performClick();
        TeamActionDetail event = ServiceGenerator.INSTANCE.getPhotoService()
                .getActionDetail(TestBackend.nextStarted().getIntExtra("team_action_id", 0)).execute().body().getData();
        assertEquals("Bund night run", event.getTitle());
        assertEquals(9, event.getProvince_id());
        assertEquals(73, event.getCity_id());
        assertEquals(745, event.getDistrict_id());
    }

    /**
     * The captain publishes a kept draft with a new detail photo and leaves the app while the photo
     * uploads; the event is published all the same.
     */
    @Test
    public void anEventWithANewPhotoIsPublishedWhileTheCaptainIsAway() throws Exception {
        int teamId = TeamTabTest.createTeam("13936036001", "Quay Runners", 30.0, 120.0);
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getCacheDir(), "quay.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 60 × 60 ARGB bitmap compressed to PNG in the cache directory gives the draft a
            // local detail photo.
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PreviewData draft = eventDraft("Quay dawn run", "Along the quay", new PreviewData.PreviewImage(photo.getPath(), ""));
        // The draft already holds a full address with region ids and coordinates, so publishing
        // needs no place screen.
        draft.setMAddress("浙江省杭州市西湖区文三路");
        draft.setProvinceId("11");
        draft.setCityId("87");
        draft.setDistrictId("921");
        draft.setLat("30.0");
        draft.setLon("120.0");
        PreferenceManager.INSTANCE.setPreviewData(draft);
        PreferenceManager.INSTANCE.setUseSave(true);

        ActivityController<PublishActionActivity> screen = Robolectric.buildActivity(PublishActionActivity.class,
                new Intent().putExtra("team_id", teamId).putExtra("team_role", 1)).setup();
        TestBackend.settle();
        // Drains the services started during setup, so the wait below sees only those from the
        // publish tap.
        while (shadowOf(app).getNextStartedService() != null) { }
        TestBackend.tap(screen.get().findViewById(R.id.fragment_publish_action_publish));
        // Polls the started services, skipping any others, until one targets UploadService.
        Intent upload = TestBackend.waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedService();
            return next != null && UploadService.class.getName().equals(next.getComponent().getClassName()) ? next : null;
        });
        // Pausing and stopping the form before the upload runs is how the test leaves the app
        // while the photo uploads.
        screen.pause().stop();
        // The IntentService is built from the captured intent and given a single start command, so
        // the upload runs while the form is stopped.
        Robolectric.buildIntentService(UploadService.class, upload).create().startCommand(0, 1);
        // One event in the team's list shows the publish completed.
        TestBackend.waitFor(() -> ServiceGenerator.INSTANCE.getPhotoService().getTeamActionList(1, 1, 10, teamId)
                .execute().body().getData().getList().size() == 1 ? true : null);
        // The form is destroyed only after the check, so it lives through the whole upload.
        screen.destroy();
    }

    /** The team's history tab holds its ended events only; a member's sign-ups are listed under "my events". */
    @Test
    public void historyHoldsEndedEventsAndMyEventsTheSignUps() throws Exception {
        int teamId = TeamTabTest.createTeam("13924005003", "Sedge Runners", 30.0, 120.0);
        int current = publishEvent(teamId, System.currentTimeMillis() + 3_600_000L);
        TeamActionUpload past = new TeamActionUpload();
        past.setTeam_id(teamId);
        past.setTitle("Dawn run");
        // Starts 2 days (172,800,000 ms) ago and ends 2 h after that, so the event has already
        // ended.
        past.setStartTime(System.currentTimeMillis() - 2 * 86_400_000L);
        past.setEndTime(past.getStartTime() + 7_200_000L);
        past.setLat("30.0");
        past.setLon("120.0");
        int ended = ServiceGenerator.INSTANCE.getPhotoService().addTeamAction(past).execute().body().getData().getTeam_notice_id();
        TestBackend.signIn("13924005004");
        ServiceGenerator.INSTANCE.getTeamService().join(String.valueOf(teamId)).execute();
        ServiceGenerator.INSTANCE.getPhotoService().signUpAction(new SignUpBody(current, new ArrayList<>(), teamId, 0)).execute();

        Team.Details team = ServiceGenerator.INSTANCE.getTeamService().id(String.valueOf(teamId)).execute().body().getData();
        // The event list is opened directly, with the team id and details as extras, rather than
        // from the tab.
        TeamActionActivity events = Robolectric.buildActivity(TeamActionActivity.class,
                new Intent().putExtra("action_detail", team.getId()).putExtra("detail", team)).setup().get();
        // Pager position 1 holds the history list.
        RecyclerView history = events.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.activity_team_action_viewpager + ":1").getView().findViewById(R.id.fragment_team_action_rv);
        TestBackend.waitFor(() -> history.getAdapter().getItemCount() > 0 ? true : null);
        // Exactly one history item, the ended event: the event still to come is left out.
        assertEquals(1, history.getAdapter().getItemCount());
        assertEquals(ended, ((TeamActionAdapter) history.getAdapter()).getDataList().get(0).team_activity_id);

        // Built with no extras, this screen lists the events the signed-in member has signed up
        // for.
        TeamActionHasSignActivity mine = Robolectric.buildActivity(TeamActionHasSignActivity.class).setup().get();
        RecyclerView signUps = mine.findViewById(R.id.fragment_team_action_rv);
        TestBackend.waitFor(() -> signUps.getAdapter().getItemCount() > 0 ? true : null);
        assertEquals(1, signUps.getAdapter().getItemCount());
        assertEquals(current, ((TeamActionAdapter) signUps.getAdapter()).getDataList().get(0).team_activity_id);
    }

    /** The event page's check-in is refused 150 km from the event, and kept at its place. */
    @Test
    public void aCheckInFarFromTheEventIsRefused() throws Exception {
        int teamId = TeamTabTest.createTeam("13900001238", "Ridge Runners", 30.0, 120.0);
        int actionId = publishEvent(teamId, System.currentTimeMillis() + 3_600_000L);
        TestBackend.signIn("13900001239");
        ServiceGenerator.INSTANCE.getTeamService().join(String.valueOf(teamId)).execute();
        ServiceGenerator.INSTANCE.getPhotoService().signUpAction(new SignUpBody(actionId, new ArrayList<>(), teamId, 0)).execute();
        // Permission is granted before the page is built, so its check-in can read the location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TeamActionPreViewActivity page = eventPage(teamId, actionId);
        TextView checkIn = page.findViewById(R.id.fragment_team_action_preview_registration);

        // The fix is simulated only after the click, so the page has to be waiting for a location
        // update.
        checkIn.performClick();
        // 31.35° against the event's 30.0° is 1.35° of latitude, about 150 km (1.35 × 111 km), far
        // outside the 500 m radius that the refusal toast names.
        fix(31.35, 120.0);
        // The toast is read through its view, taken as a TextView.
        TestBackend.waitFor(() -> ShadowToast.getLatestToast() != null && "不在活动地点500米范围内，不能签到"
                .contentEquals(((TextView) ShadowToast.getLatestToast().getView()).getText()) ? true : null);
        // After the refusal the button still shows the check-in label.
        assertEquals("签到", checkIn.getText().toString());
        checkIn.performClick();
        // 0.001° of latitude is about 111 m, inside 500 m, so this attempt succeeds and the label
        // turns to checked in.
        fix(30.001, 120.0);
        TestBackend.waitFor(() -> "已签到".equals(checkIn.getText().toString()) ? true : null);
    }

    /** The event page's share icon offers the share dialog, whose copy entry copies the event's address on the backend. */
    @Test
    public void theEventPageSharesTheEventsAddress() throws Exception {
        int teamId = TeamTabTest.createTeam("13931009021", "Sharing Runners", 30.0, 120.0);
        int actionId = publishEvent(teamId, System.currentTimeMillis() + 3_600_000L);
        // the app keeps the router it asked for at launch
        PreferenceManager.INSTANCE.setRouter(ServiceGenerator.INSTANCE.getGeneralService().getRouter("android", "").execute().body().getData());
        TeamActionPreViewActivity page = eventPage(teamId, actionId);
        TestBackend.tap(page.findViewById(R.id.tv_option));
        TestBackend.settle();
        TestBackend.tap(ShadowDialog.getLatestDialog().findViewById(R.id.share_copy));
        String url = ((android.content.ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
        // The expected link is built from the port that TestBackend.start() returns, the
        // /team/activity path and the event's id.
        assertEquals("http://127.0.0.1:" + TestBackend.start().port() + "/team/activity?team_activity_id=" + actionId, url);
    }

    private static void fix(double lat, double lon) {
        // Sends one GPS fix through the shadow LocationManager, stamped with the current time so
        // it counts as a fresh reading.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }
}
