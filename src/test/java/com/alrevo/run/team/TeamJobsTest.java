package com.alrevo.run.team;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.api.ServiceGenerator;
import com.alrevo.run.model.Team;
import com.alrevo.run.team.activity.PublishNoticeActivity;
import com.alrevo.run.team.activity.SelectManagerActivity;
import com.alrevo.run.team.activity.SetTeamManagerActivity;
import com.alrevo.run.team.activity.TeamActionPreViewActivity;
import com.alrevo.run.team.activity.TeamActionSignActivity;
import com.alrevo.run.team.activity.TeamNoticeActivity;
import com.alrevo.run.team.model.http.TeamActionUpload;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 45, 46 and 50: the captain makes a member an admin, who then publishes a notice that is
 * listed; a member signs up for a published event from its page; sign-ups close at the deadline
 * and when the event is closed.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamJobsTest {
    @Before
    public void backend() throws Exception {
        TestBackend.start();
    }

    private static <T extends Activity> T follow(Class<T> type) throws Exception {
        Intent next = TestBackend.nextStarted();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static int publishEvent(int teamId, long signUpEnd) throws Exception {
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
        return ServiceGenerator.INSTANCE.getPhotoService().signUpList(teamId, actionId, 1, 10).execute().body().getData().getList().size();
    }

    /** The event page as the team's event list opens it, once its details came. */
    private static TeamActionPreViewActivity eventPage(int teamId, int actionId) throws Exception {
        TeamActionPreViewActivity page = Robolectric.buildActivity(TeamActionPreViewActivity.class, new Intent()
                .putExtra("team_action_id", actionId).putExtra("team_id", teamId).putExtra("team_role", 0)).setup().get();
        TextView count = page.findViewById(R.id.fragment_team_action_preview_member_num);
        TestBackend.waitFor(() -> count.getText().length() > 0 ? true : null);
        return page;
    }

    /** Signs up from the event page through the sign-up screen it opens. */
    private static TeamActionSignActivity signUpFromPage(int teamId, int actionId) throws Exception {
        TeamActionPreViewActivity page = eventPage(teamId, actionId);
        while (TestBackend.started() != null) { }
        page.findViewById(R.id.fragment_team_action_preview_signup).performClick();
        TeamActionSignActivity sign = follow(TeamActionSignActivity.class);
        sign.findViewById(R.id.activity_team_action_registration_manage_sign).performClick();
        TestBackend.settle();
        return sign;
    }

    @Test
    public void anAdminTheCaptainPicksPublishesANoticeThatIsListed() throws Exception {
        int teamId = TeamTabTest.createTeam("13900001203", "Riverside Runners", 30.0, 120.0);
        TestBackend.signIn("13900001208");
        ServiceGenerator.INSTANCE.getTeamService().join(String.valueOf(teamId)).execute();

        TestBackend.signIn("13900001203");
        SetTeamManagerActivity admins = Robolectric.buildActivity(SetTeamManagerActivity.class,
                new Intent().putExtra("team_id", String.valueOf(teamId))).setup().get();
        TestBackend.settle();
        while (TestBackend.started() != null) { }
        admins.findViewById(R.id.layout_add_manager).performClick();
        SelectManagerActivity pick = follow(SelectManagerActivity.class);
        RecyclerView candidates = pick.findViewById(R.id.recycler_view);
        TestBackend.waitFor(() -> candidates.findViewHolderForAdapterPosition(0)).itemView.performClick();
        TestBackend.waitFor(() -> pick.isFinishing() ? true : null);
        assertEquals(1, candidates.getAdapter().getItemCount());

        TestBackend.signIn("13900001208");
        Team.Details team = ServiceGenerator.INSTANCE.getTeamService().id(String.valueOf(teamId)).execute().body().getData();
        assertEquals(5, team.getRole());
        TeamNoticeActivity list = Robolectric.buildActivity(TeamNoticeActivity.class, new Intent().putExtra("detail", team)).setup().get();
        while (TestBackend.started() != null) { }
        list.findViewById(R.id.tv_option).performClick();
        Intent publishIntent = TestBackend.nextStarted();
        PublishNoticeActivity publish = Robolectric.buildActivity(PublishNoticeActivity.class, publishIntent).setup().get();
        ((EditText) publish.findViewById(R.id.activity_publish_notice)).setText("Sunday 7:00 at the north gate");
        shadowOf(publish).clickMenuItem(R.id.menu_done);
        TestBackend.waitFor(() -> publish.isFinishing() ? true : null);
        shadowOf(list).receiveResult(publishIntent, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
        RecyclerView notices = list.findViewById(R.id.rv_notices);
        TestBackend.waitFor(() -> notices.getAdapter().getItemCount() == 1 ? true : null);
        assertEquals("Sunday 7:00 at the north gate", ServiceGenerator.INSTANCE.getPhotoService()
                .getNoticeList(teamId, 1, 10).execute().body().getData().getList().get(0).content);
    }

    @Test
    public void aMemberSignsUpForAPublishedEventFromItsPage() throws Exception {
        int teamId = TeamTabTest.createTeam("13900001204", "Harbour Runners", 30.0, 120.0);
        int actionId = publishEvent(teamId, System.currentTimeMillis() + 3_600_000L);
        TestBackend.signIn("13900001205");
        ServiceGenerator.INSTANCE.getTeamService().join(String.valueOf(teamId)).execute();

        signUpFromPage(teamId, actionId);
        TestBackend.waitFor(() -> signUps(teamId, actionId) == 1 ? true : null);
        TeamActionPreViewActivity page = eventPage(teamId, actionId);
        assertEquals(View.VISIBLE, page.findViewById(R.id.fragment_team_action_preview_signmanage_container).getVisibility());
    }

    @Test
    public void signUpsCloseAtTheDeadlineAndWhenTheEventIsClosed() throws Exception {
        int teamId = TeamTabTest.createTeam("13900001209", "Lagoon Runners", 30.0, 120.0);
        int late = publishEvent(teamId, System.currentTimeMillis() - 60_000L);
        int shut = publishEvent(teamId, System.currentTimeMillis() + 3_600_000L);
        ServiceGenerator.INSTANCE.getPhotoService().shutOffAction(shut).execute();
        TestBackend.signIn("13900001210");
        ServiceGenerator.INSTANCE.getTeamService().join(String.valueOf(teamId)).execute();

        TeamActionSignActivity sign = signUpFromPage(teamId, late);
        assertEquals(0, signUps(teamId, late));
        assertEquals(false, sign.isFinishing());

        TeamActionPreViewActivity page = eventPage(teamId, shut);
        assertEquals("已关闭", ((TextView) page.findViewById(R.id.fragment_team_action_preview_shut)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.fragment_team_action_preview_signup).getVisibility());
    }
}
