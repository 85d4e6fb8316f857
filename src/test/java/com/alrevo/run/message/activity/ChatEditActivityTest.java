/*
 * Tests the chat settings screen for another user, bob, opened with "chat_focus" false. Shielding
 * is checked by polling the backend's isShield for bob until it reports true. Reporting goes
 * through the CommonDialog fragment that the report entry shows: first its report button, then a
 * type. It ends with the toast the test waits for. The second test recreates the screen before
 * shielding, to check that the new instance still shields.
 */
package com.alrevo.run.message.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.api.ServiceGenerator;
import com.alrevo.run.model.User;
import com.alrevo.run.widget.CommonDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Chat settings shield the other user on the backend and report them. */
@RunWith(RobolectricTestRunner.class)
public class ChatEditActivityTest {
    @Test
    public void shieldAndReportTheOtherUser() throws Exception {
        User bob = TestBackend.signIn("13900005412");
        // The second sign-in makes this user, not bob, the one acting on the screen.
        TestBackend.signIn("13900005411");
        ChatEditActivity screen = Robolectric.buildActivity(ChatEditActivity.class, new Intent()
                .putExtra("user_id", bob.getUser_id()).putExtra("chat_focus", false)).setup().get();
        TestBackend.settle();
        TestBackend.tap(screen.findViewById(R.id.shield_btn));
        TestBackend.waitFor(() -> ServiceGenerator.INSTANCE.getChatService().isShield(bob.getUser_id()).execute().body().getData().isShield() ? true : null);

        TestBackend.tap(screen.findViewById(R.id.report));
        TestBackend.settle();
        View dialog = null;
        // The dialog is found among the screen's fragments; if several were CommonDialogs, the
        // last one would be used.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) if (f instanceof CommonDialog) dialog = f.getView();
        TestBackend.tap(dialog.findViewById(R.id.report));
        TestBackend.settle();
        // After its report button is tapped, the same dialog view offers the report types; type2
        // picks one.
        TestBackend.tap(dialog.findViewById(R.id.type2));
        TestBackend.waitFor(() -> ShadowToast.getLatestToast() != null ? true : null);
        // The app's toast carries a TextView as its view, so its text is read from there.
        assertEquals("举报成功", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    @Test
    public void shieldStillWorksAfterTheScreenIsRecreated() throws Exception {
        User bob = TestBackend.signIn("13900005414");
        TestBackend.signIn("13900005413");
        ActivityController<ChatEditActivity> c = Robolectric.buildActivity(ChatEditActivity.class, new Intent()
                .putExtra("user_id", bob.getUser_id()).putExtra("chat_focus", false)).setup();
        TestBackend.settle();
        // After recreate the controller holds the new activity instance, so c.get() below reaches
        // the recreated screen.
        c.recreate();
        TestBackend.settle();
        TestBackend.tap(c.get().findViewById(R.id.shield_btn));
        TestBackend.waitFor(() -> ServiceGenerator.INSTANCE.getChatService().isShield(bob.getUser_id()).execute().body().getData().isShield() ? true : null);
    }
}
