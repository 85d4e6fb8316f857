package com.alrevo.run.team;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.api.ServiceGenerator;
import com.alrevo.run.model.Team;
import com.alrevo.run.model.TeamActionDetail;
import com.alrevo.run.team.activity.PublishNoticeActivity;
import com.alrevo.run.team.activity.TeamActionSignActivity;
import com.alrevo.run.team.activity.TeamNoticeActivity;
import com.alrevo.run.team.model.http.TeamActionUpload;
import com.alrevo.run.ui.activity.TeamDetailsActivityNew;
import com.alrevo.run.ui.activity.TeamMemberNewActivity;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 42, 45, 46 and 50: a team one user created is joined by another and lists both members; a
 * notice published is listed;
 * an event published is signed up for.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamJobsTest {
    @Before
    public void backend() throws Exception {
        TestBackend.start();
    }

    private int createTeam(String captainPhone, String name) throws Exception {
        TestBackend.signIn(captainPhone);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                "{\"name\":\"" + name + "\",\"dsc\":\"\",\"lat\":\"30.0\",\"lon\":\"120.0\",\"address\":\"\",\"place\":\"\"}");
        return ServiceGenerator.INSTANCE.getTeamService().create(body).execute().body().getData().getId();
    }

    private int memberCount(int teamId) throws Exception {
        return ServiceGenerator.INSTANCE.getTeamService().members(String.valueOf(teamId), 1, 50, "", "")
                .execute().body().getData().getList().size();
    }

    @Test
    public void anotherUserJoinsTheTeamFromItsPage() throws Exception {
        int teamId = createTeam("13900001201", "Lakeside Runners");
        TestBackend.signIn("13900001202");
        TeamDetailsActivityNew screen = Robolectric.buildActivity(TeamDetailsActivityNew.class,
                new Intent().putExtra("team_id", teamId)).setup().get();
        TestBackend.waitFor(() -> screen.mTeamData);
        screen.findViewById(R.id.activity_team_details_new_join).performClick();
        screen.getAlertDialog().findViewById(R.id.dialog_layout_negativeButton).performClick();
        TestBackend.waitFor(() -> memberCount(teamId) == 2 ? true : null);
    }

    @Test
    public void aPublishedNoticeIsListed() throws Exception {
        int teamId = createTeam("13900001203", "Riverside Runners");
        Team.Details team = new Team.Details();
        team.setId(String.valueOf(teamId));
        team.setRole(1);
        PublishNoticeActivity publish = Robolectric.buildActivity(PublishNoticeActivity.class,
                new Intent().putExtra("detail", team)).setup().get();
        ((EditText) publish.findViewById(R.id.activity_publish_notice)).setText("Sunday 7:00 at the north gate");
        shadowOf(publish).clickMenuItem(R.id.menu_done);
        TestBackend.waitFor(() -> publish.isFinishing() ? true : null);

        TeamNoticeActivity list = Robolectric.buildActivity(TeamNoticeActivity.class,
                new Intent().putExtra("detail", team)).setup().get();
        RecyclerView notices = list.findViewById(R.id.rv_notices);
        TestBackend.waitFor(() -> notices.getAdapter().getItemCount() == 1 ? true : null);
        assertEquals("Sunday 7:00 at the north gate", ServiceGenerator.INSTANCE.getPhotoService()
                .getNoticeList(teamId, 1, 10).execute().body().getData().getList().get(0).content);
    }

    @Test
    public void aMemberSignsUpForAPublishedEvent() throws Exception {
        int teamId = createTeam("13900001204", "Harbour Runners");
        TeamActionUpload event = new TeamActionUpload();
        event.setTeam_id(teamId);
        event.setTitle("Night run");
        event.setStartTime(System.currentTimeMillis() + 86_400_000L);
        event.setEndTime(event.getStartTime() + 7_200_000L);
        event.setLat("30.0");
        event.setLon("120.0");
        int actionId = ServiceGenerator.INSTANCE.getPhotoService().addTeamAction(event).execute().body().getData().getTeam_notice_id();
        TestBackend.signIn("13900001205");
        ServiceGenerator.INSTANCE.getTeamService().join(String.valueOf(teamId)).execute();

        TeamActionDetail.SignUpInfo name = new TeamActionDetail.SignUpInfo();
        name.setSignUp_name("姓名");
        name.setSignUp_value("Lin");
        name.setState(1);
        ArrayList<TeamActionDetail.SignUpInfo> fields = new ArrayList<>();
        fields.add(name);
        TeamActionSignActivity screen = Robolectric.buildActivity(TeamActionSignActivity.class, new Intent()
                .putExtra("team_action_id", actionId).putExtra("team_id", teamId).putExtra("SIGN_MSG", fields)).setup().get();
        screen.findViewById(R.id.activity_team_action_registration_manage_sign).performClick();
        TestBackend.waitFor(() -> ServiceGenerator.INSTANCE.getPhotoService().signUpList(teamId, actionId, 1, 10)
                .execute().body().getData().getList().size() == 1 ? true : null);
    }

    @Test
    public void theMemberScreenListsCaptainAndMember() throws Exception {
        int teamId = createTeam("13900001206", "Hillside Runners");
        TestBackend.signIn("13900001207");
        ServiceGenerator.INSTANCE.getTeamService().join(String.valueOf(teamId)).execute();
        Team.Details team = new Team.Details();
        team.setId(String.valueOf(teamId));
        TeamMemberNewActivity screen = Robolectric.buildActivity(TeamMemberNewActivity.class,
                new Intent().putExtra("detail", team)).setup().get();
        RecyclerView members = screen.findViewById(R.id.data_recyclerview);
        TestBackend.waitFor(() -> members.getAdapter().getItemCount() == 2 ? true : null);
    }
}
