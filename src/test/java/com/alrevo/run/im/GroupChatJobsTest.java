/*
 * Runs Robolectric tests of the team group chat screens against the test backend. Each test first
 * builds a team through team(). It signs the member in, then the captain, who creates the team,
 * then the member again to join it. It ends with the captain signed in and the captain's chat id
 * stored. Tests then drive one screen, wait through TestBackend for its asynchronous answers, and
 * check both the views and the backend. teamId, captain and member are set by team() and read by
 * the test that called it; @Before starts the backend first.
 */
package com.alrevo.run.im;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.api.ServiceGenerator;
import com.alrevo.run.model.ChatEvent;
import com.alrevo.run.model.User;
import com.alrevo.run.util.PreferenceManager;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.RichContentMessage;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The team group chat: a page shared into the group goes through the IM stand-in, the
 * captain mutes a member and sets a curfew, relay events are published, listed and joined, and the
 * member lists open a member's page or hand a member back for an @-mention.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatJobsTest {
    /**
     * Set by team(); JUnit makes a new instance for each test method, so these never carry over
     * between tests.
     */
    private int teamId;
    private User captain, member;

    /** A captain's team with one member; the captain is signed in after, as the app keeps the chat id. */
    private void team(String captainPhone, String memberPhone) throws Exception {
        member = TestBackend.signIn(memberPhone);
        captain = TestBackend.signIn(captainPhone);
        // The captain's phone is put into the team name, so the teams made by different tests have
        // different names; the new team's id is read from the answer's data.
        teamId = ServiceGenerator.INSTANCE.getTeamService().create(RequestBody.create(MediaType.parse("application/json"),
                "{\"name\":\"Lakeside " + captainPhone + "\",\"dsc\":\"\",\"lat\":\"30.0\",\"lon\":\"120.0\",\"address\":\"\",\"place\":\"\"}"))
                .execute().body().getData().getId();
        // Switching to the member here means the join below is made as the member.
        TestBackend.signIn(memberPhone);
        ServiceGenerator.INSTANCE.getTeamService().join(String.valueOf(teamId)).execute();
        // The member is assigned again from a sign-in made after the join.
        member = TestBackend.signIn(memberPhone);
        // The captain is signed in last, with the chat id stored, so screens opened next act as
        // the captain.
        captain = signInAs(captainPhone);
    }

    private static User signInAs(String phone) throws Exception {
        User user = TestBackend.signIn(phone);
        // Unlike a plain sign-in, the user's chat id is also written to preferences.
        PreferenceManager.INSTANCE.setChatId(user.getChat_id());
        return user;
    }

    private static int publishRelay(String title) throws Exception {
        // Creates a relay with a fixed description as the runner now signed in and returns the
        // relay_event id from the answer.
        return ServiceGenerator.INSTANCE.getChatService().chatEventCreate(title, "Pass the baton", 3).execute().body().getData().getRelay_event();
    }

    private static View row(RecyclerView list, int position) throws Exception {
        // Waits until a holder exists at this position, then returns its row view.
        return TestBackend.waitFor(() -> list.findViewHolderForAdapterPosition(position)).itemView;
    }

    @Before
    public void backend() throws Exception {
        TestBackend.start();
    }

    @Test
    public void aSharedPageGoesIntoTheTeamConversationUnderTheCurrentRelay() throws Exception {
        team("13900005501", "13900005502");
        publishRelay("Weekend relay");
        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, new Intent().putExtra("type", 1)
                .putExtra("url_data", "https://example.org/route").putExtra("web_title", "New route")
                .putExtra("cover_item", "").putExtra("abstract_content", "10 km by the lake")).setup().get();

        // The share is sent on start: the group conversation under the captain's chat id holds
        // exactly one message, titled with the web_title extra.
        List<Message> sent = RongIM.getInstance().getLatestMessages(Conversation.ConversationType.GROUP, captain.getChat_id());
        assertEquals(1, sent.size());
        assertEquals("New route", ((RichContentMessage) sent.get(0).getContent()).getTitle());
        TextView title = chat.findViewById(R.id.txt_event_title);
        // The current relay's title arrives later than the screen, so the test waits for the text
        // before comparing.
        TestBackend.waitFor(() -> title.getText().length() > 0 ? true : null);
        assertEquals("Weekend relay", title.getText().toString());
    }

    @Test
    public void aMemberTheCaptainMutesCannotWriteInTheGroup() throws Exception {
        team("13900005511", "13900005512");
        MemberDetailActivity page = Robolectric.buildActivity(MemberDetailActivity.class,
                new Intent().putExtra("id", member.getId())).setup().get();
        Button manage = page.findViewById(R.id.btn_manage_chat);
        TestBackend.waitFor(() -> manage.hasOnClickListeners() ? true : null); // the layout already reads 禁言管理, the member's answer sets the tap
        assertEquals(page.getString(R.string.txt_manage_chat), manage.getText().toString());
        manage.performClick();
        // Item 1 of the manage dialog is the one that mutes the member.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The button's text switches to the cancel text once the mute is accepted; the backend
        // check then confirms it.
        TestBackend.waitFor(() -> page.getString(R.string.txt_cancel_chat).equals(manage.getText().toString()) ? true : null);
        assertTrue(ServiceGenerator.INSTANCE.getChatService().gag_check(member.getId()).execute().body().getData().is_gag());

        signInAs("13900005512");
        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class).setup().get();
        // Opened as the muted member, the chat hides its input extension and shows the mute
        // notice.
        TestBackend.waitFor(() -> chat.findViewById(R.id.rc_extension).getVisibility() == View.GONE ? true : null);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.txt_rc_chat_gag).getVisibility());
    }

    @Test
    public void aMemberTheCaptainUnmutesCanWriteAgainInTheOpenChat() throws Exception {
        team("13900005581", "13900005582");
        // The captain mutes the member before the member opens the chat.
        ServiceGenerator.INSTANCE.getChatService().gag_add(member.getId(), 30).execute();
        signInAs("13900005582");
        ActivityController<GroupChatActivity> screen = Robolectric.buildActivity(GroupChatActivity.class).setup();
        GroupChatActivity chat = screen.get();
        TestBackend.waitFor(() -> chat.findViewById(R.id.rc_extension).getVisibility() == View.GONE ? true : null);
        signInAs("13900005581");
        // The unmute is made as the captain, then the member is signed in again before the screen
        // resumes.
        ServiceGenerator.INSTANCE.getChatService().gag_remove(member.getId()).execute();
        signInAs("13900005582");
        // The same screen is paused and resumed rather than reopened; the input comes back without
        // a new screen.
        screen.pause().resume();
        TestBackend.waitFor(() -> chat.findViewById(R.id.rc_extension).getVisibility() == View.VISIBLE ? true : null);
        assertEquals(View.GONE, chat.findViewById(R.id.txt_rc_chat_gag).getVisibility());
    }

    @Test
    public void theCaptainSetsACurfew() throws Exception {
        team("13900005521", "13900005522");
        ChatManageActivity manage = Robolectric.buildActivity(ChatManageActivity.class).setup().get();
        Button button = manage.findViewById(R.id.btn_manage);
        TestBackend.waitFor(() -> manage.getString(R.string.txt_curfews_setting).equals(button.getText().toString()) ? true : null);
        TestBackend.settle(); // the layout's word is the same, so the curfew list's answer is let in first
        button.performClick();
        // After the tap, the button reads the pause text and the backend holds one curfew.
        TestBackend.waitFor(() -> manage.getString(R.string.txt_curfews_pause).equals(button.getText().toString()) ? true : null);
        assertEquals(1, ServiceGenerator.INSTANCE.getChatService().curfewsList().execute().body().getData().size());
    }

    @Test
    public void aRelayIsPublishedWithItsCreatorJoined() throws Exception {
        team("13900005531", "13900005532");
        GroupEventEditActivity edit = Robolectric.buildActivity(GroupEventEditActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.txt_event_title)).setText("Lake relay");
        ((EditText) edit.findViewById(R.id.txt_event_dsc)).setText("One lap each");
        edit.findViewById(R.id.btn_done).performClick();

        ChatEvent current = TestBackend.waitFor(() -> {
            ChatEvent e = ServiceGenerator.INSTANCE.getChatService().chatEventCurrent().execute().body().getData();
            // Polls the current relay until it reports one member, the creator.
            return e != null && e.getMember_count() == 1 ? e : null;
        });
        assertEquals("Lake relay", current.getTitle());
        assertTrue(current.is_join());
    }

    @Test
    public void theTeamsRelaysAreListedAndARunningOneOpensForEditing() throws Exception {
        team("13900005541", "13900005542");
        int id = publishRelay("Dawn relay");
        GroupEventsActivity events = Robolectric.buildActivity(GroupEventsActivity.class).setup().get();
        RecyclerView list = events.findViewById(R.id.rv_chat_event);
        View first = row(list, 0);
        assertEquals("Dawn relay", ((TextView) first.findViewById(R.id.txt_event_title)).getText().toString());
        // Drains the intents already started, so nextStarted below reads the one the row tap
        // starts.
        while (TestBackend.started() != null) { }
        first.performClick();
        Intent next = TestBackend.nextStarted();
        assertEquals(GroupEventEditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(String.valueOf(id), ((ChatEvent) next.getSerializableExtra("event_item")).getId());
    }

    @Test
    public void aMemberJoinsARelayFromItsPage() throws Exception {
        team("13900005551", "13900005552");
        int id = publishRelay("Hill relay");
        TestBackend.signIn("13900005552");
        GroupEventDetailActivity detail = Robolectric.buildActivity(GroupEventDetailActivity.class,
                new Intent().putExtra("id", String.valueOf(id))).setup().get();
        Button join = detail.findViewById(R.id.btn_join);
        // The join button shows "+1" until the member has joined.
        TestBackend.waitFor(() -> "+1".contentEquals(join.getText()) ? true : null);
        join.performClick();
        TestBackend.waitFor(() -> "已加入".contentEquals(join.getText()) ? true : null);
        RecyclerView grid = detail.findViewById(R.id.rv_content);
        // The grid holds 2 items while the backend lists 1 member for the relay.
        TestBackend.waitFor(() -> grid.getAdapter().getItemCount() == 2 ? true : null);
        assertEquals(1, ServiceGenerator.INSTANCE.getChatService().chatEventMembers(id, 1, 50).execute().body().getData().getList().size());
    }

    @Test
    public void theMemberListOpensAnotherMembersPage() throws Exception {
        team("13900005561", "13900005562");
        MembersActivity members = Robolectric.buildActivity(MembersActivity.class,
                new Intent().putExtra("id", String.valueOf(teamId))).setup().get();
        RecyclerView list = members.findViewById(R.id.rv_members);
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 2 ? true : null);
        // Drains the intents already started before the two row taps.
        while (TestBackend.started() != null) { }
        row(list, 0).performClick();
        row(list, 1).performClick();
        Intent first = TestBackend.nextStarted(), second = TestBackend.started();
        // Both rows are tapped and their row order is not assumed; the detail intent is whichever
        // of the two starts MemberDetailActivity.
        Intent detail = MemberDetailActivity.class.getName().equals(first.getComponent().getClassName()) ? first : second;
        assertEquals(MemberDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(member.getId(), detail.getStringExtra("id"));
    }

    @Test
    public void theMentionPickerHandsBackAnotherMember() throws Exception {
        team("13900005571", "13900005572");
        MembersForAtActivity pick = Robolectric.buildActivity(MembersForAtActivity.class).setup().get();
        RecyclerView list = pick.findViewById(R.id.rv_members);
        row(list, 0).performClick();
        // Opened as the captain, the picker lists one runner, the member, whose id comes back with
        // RESULT_OK.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertEquals(member.getId(), shadowOf(pick).getResultIntent().getStringExtra("id"));
    }
}
