/*
 * Checks the chat list in HonourAndFocusActivity from the receiving side. bob, the user signed in
 * last, sends ann a message. The app's stored token and user are then switched to ann's before the
 * screen is built, so its list loads ann's chats and its single row leads to bob.
 */
package com.alrevo.run.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.api.ServiceGenerator;
import com.alrevo.run.message.activity.ChatActivity;
import com.alrevo.run.message.model.SendMsgBody;
import com.alrevo.run.model.User;
import com.alrevo.run.util.PreferenceManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The message list shows a chat another user started, and a tap on it opens the chat with that user. */
@RunWith(RobolectricTestRunner.class)
public class HonourAndFocusActivityTest {
    @Test
    public void listsChatsAndOpensTheTappedOne() throws Exception {
        User ann = TestBackend.signIn("13955500201");
        User bob = TestBackend.signIn("13955500202");
        // Sent as bob, the last user signed in, to ann's id.
        ServiceGenerator.INSTANCE.getChatService().sendMsg(new SendMsgBody("morning run?", ann.getUser_id(), 1)).execute();
        // Both the token and the stored user are switched, so the requests and the screen's own
        // idea of who is signed in both refer to ann.
        PreferenceManager.INSTANCE.setUserToken(ann.getToken());
        PreferenceManager.INSTANCE.setUser(ann);
        HonourAndFocusActivity screen = Robolectric.buildActivity(HonourAndFocusActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.data_recyclerview);
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 1 ? true : null);
        // Robolectric does not lay views out by itself; without measure and layout the
        // RecyclerView creates no view holders, and findViewHolderForAdapterPosition gives null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        // The started chat must target the other party, bob, not the signed-in user.
        assertEquals(bob.getUser_id(), next.getIntExtra("user_id", -1));
    }
}
