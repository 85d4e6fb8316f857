/*
 * Checks that the conversation fragment, once resumed, lists only the messages of the group chat
 * it was opened on. The test attaches the fragment to a plain activity, starts RongIM with a
 * current user, opens group "team-12", sends one notice there and one to another group, lets the
 * main looper run and then reads the fragment's list adapter.
 */
package com.alrevo.run.im;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.InformationNotificationMessage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RunConversationFragmentTest {
    @Test
    public void teamMessageShowsInTheGroupConversation() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RunConversationFragment fragment = new RunConversationFragment();
        // commitNow attaches the fragment at once, so it already has a view before the chat is set
        // up.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RongIM.init(activity.getApplicationContext());
        RongIM.getInstance().setCurrentUserInfo(new UserInfo("7", "runner", null));
        RongIM.getInstance().startGroupChat(activity, "team-12", "Team");

        RongIM.getInstance().sendMessage(Message.obtain("team-12", Conversation.ConversationType.GROUP,
                InformationNotificationMessage.obtain("Relay starts at 7")), null, null, null);
        // This notice goes to "team-99"; the count of one asserted below shows the fragment leaves
        // it out.
        RongIM.getInstance().sendMessage(Message.obtain("team-99", Conversation.ConversationType.GROUP,
                InformationNotificationMessage.obtain("other team")), null, null, null);
        // Idling the main looper runs the work the sends posted there before the fragment is
        // resumed and read.
        ShadowLooper.idleMainLooper();
        fragment.onResume();

        ListView list = (ListView) fragment.getView();
        assertEquals(RunMessageListAdapter.class, list.getAdapter().getClass());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Relay starts at 7", String.valueOf(((Message) list.getAdapter().getItem(0)).getContent()));
        // The sender is the current user set above, id "7".
        assertEquals("7", ((Message) list.getAdapter().getItem(0)).getSenderUserId());
    }
}
