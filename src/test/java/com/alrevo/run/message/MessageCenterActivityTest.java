/*
 * Checks two message screens against the test backend. The first test waits for the message
 * center's three kinds and opens the first, which must be the system messages. In the second, bob
 * posts a moment, another user praises it and then replies, and the token is switched back to bob.
 * The community messages screen must then show the reply and the praise as two rows.
 */
package com.alrevo.run.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.api.ServiceGenerator;
import com.alrevo.run.model.Moment;
import com.alrevo.run.model.Photo;
import com.alrevo.run.model.User;
import com.alrevo.run.util.PreferenceManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The message center lists the server's message kinds and opens the tapped one; community messages show replies and praises. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {
    @Test
    public void listsMessageKindsAndOpensSystemMessages() throws Exception {
        TestBackend.signIn("13900005301");
        MessageCenterActivity screen = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_message);
        // The backend is expected to offer exactly three kinds; the wait lasts until the adapter
        // holds all of them.
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 3 ? true : null);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SystemMessageActivity.class.getName(), next.getComponent().getClassName());
        // The tapped kind is passed on by its key in the "first_value" extra.
        assertEquals("msg_system", next.getStringExtra("first_value"));
    }

    @Test
    public void communityMessagesShowAReplysTextAndAPraisesLike() throws Exception {
        User bob = TestBackend.signIn("13900005302");
        // Posted as bob, the user signed in just above; its id is what the other user praises and
        // replies to.
        Moment posted = ServiceGenerator.INSTANCE.getMomentService().SendMoments(new Photo.photo(0, "tempo run", null)).execute().body().getData();
        TestBackend.signIn("13900005303");
        ServiceGenerator.INSTANCE.getMomentService().praises(posted.getId()).execute();
        ServiceGenerator.INSTANCE.getMomentService().Replies(posted.getId(), "nice pace", null).execute();
        // Only the token is switched here, which is what the list's requests need to load bob's
        // messages.
        PreferenceManager.INSTANCE.setUserToken(bob.getToken());

        CommunityMessageActivity screen = Robolectric.buildActivity(CommunityMessageActivity.class, new Intent().putExtra("first_value", "msg_moment")).setup().get();
        RecyclerView list = screen.findViewById(R.id.data_recyclerview);
        // One row for the praise and one for the reply.
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 2 ? true : null);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // The reply, though made after the praise, is expected at position 0, carrying its text.
        TextView reply = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_community_chat_message);
        TextView praise = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_community_chat_message);
        assertEquals("nice pace", reply.getText().toString());
        // The praise row is checked only for having a background, not for any text.
        assertNotNull(praise.getBackground());
    }
}
