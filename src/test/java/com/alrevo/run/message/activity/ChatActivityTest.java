/*
 * Two chat tests between ann and bob, each signed in through the test backend with ann last.
 * chatWith opens ChatActivity on the given user through the "user_id" and "user_name" extras. The
 * first test sends from ann's screen, then switches the stored token and user to bob and finds the
 * message in bob's chat with ann. The second sends from ann, then sends to ann through a service
 * taken while bob was signed in. It waits for the screen's poll to add bob's message as a second
 * row.
 */
package com.alrevo.run.message.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.api.ChatService;
import com.alrevo.run.api.ServiceGenerator;
import com.alrevo.run.message.model.SendMsgBody;
import com.alrevo.run.message.model.MsgBean;
import com.alrevo.run.model.User;
import com.alrevo.run.util.PreferenceManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A message sent from one user's chat screen is pulled into the other user's, and shows once in the sender's. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    private static ChatActivity chatWith(User other) {
        return Robolectric.buildActivity(ChatActivity.class, new Intent()
                .putExtra("user_id", other.getUser_id()).putExtra("user_name", other.getNick_name())).setup().get();
    }

    @Test
    public void sentMessageReachesTheOtherUsersChat() throws Exception {
        User bob = TestBackend.signIn("13900005402");
        User ann = TestBackend.signIn("13900005401");
        ChatActivity annChat = chatWith(bob);
        TestBackend.settle();
        // Follows bob first; the test waits for the follow entry to be hidden before it sends.
        TestBackend.tap(annChat.findViewById(R.id.add_focus_layout));
        TestBackend.waitFor(() -> annChat.findViewById(R.id.add_focus_layout).getVisibility() == View.GONE ? true : null);
        ((EditText) annChat.findViewById(R.id.send_edt)).setText("see you at the track");
        TestBackend.tap(annChat.findViewById(R.id.send));
        ListView annList = annChat.findViewById(R.id.rv);
        // Counted right after the tap, before any wait: the sent message is already in the list.
        assertEquals(1, annList.getAdapter().getCount());
        // The wait lasts until the row's time string is filled in.
        TestBackend.waitFor(() -> ((MsgBean.Msg) annList.getAdapter().getItem(0)).getTime_str().isEmpty() ? null : true);

        PreferenceManager.INSTANCE.setUserToken(bob.getToken());
        // Both the token and the stored user switch to bob, so bob's screen loads the chat and
        // tells bob's messages from ann's.
        PreferenceManager.INSTANCE.setUser(bob);
        ChatActivity bobChat = chatWith(ann);
        ListView bobList = bobChat.findViewById(R.id.rv);
        TestBackend.waitFor(() -> bobList.getAdapter().getCount() > 0 ? true : null);
        MsgBean.Msg got = (MsgBean.Msg) bobList.getAdapter().getItem(0);
        assertEquals("see you at the track", got.getContent());
        // The sender id shows the message came from ann and is not one of bob's own.
        assertEquals(ann.getUser_id(), got.getSend_id());
    }

    @Test
    public void aMessageToTheOpenChatComesWithTheNextPoll() throws Exception {
        User bob = TestBackend.signIn("13900005404");
        // Taken while bob is the signed-in user; the test relies on the later send through it
        // being bob's, even after ann signs in.
        ChatService asBob = ServiceGenerator.INSTANCE.getChatService();
        User ann = TestBackend.signIn("13900005403");
        ChatActivity annChat = chatWith(bob);
        TestBackend.settle();
        ((EditText) annChat.findViewById(R.id.send_edt)).setText("running late?");
        annChat.findViewById(R.id.send).performClick();
        ListView annList = annChat.findViewById(R.id.rv);
        TestBackend.waitFor(() -> ((MsgBean.Msg) annList.getAdapter().getItem(0)).getTime_str().isEmpty() ? null : true);
        asBob.sendMsg(new SendMsgBody("on my way", ann.getUser_id(), 1)).execute();
        // Waits until the last row is bob's message, which arrives with the screen's poll and not
        // through any tap on it.
        TestBackend.waitFor(() -> "on my way".equals(((MsgBean.Msg) annList.getAdapter().getItem(annList.getAdapter().getCount() - 1)).getContent()) ? true : null);
        // ann's own message stays one row: the poll brings what bob sent
        assertEquals(2, annList.getAdapter().getCount());
    }
}
