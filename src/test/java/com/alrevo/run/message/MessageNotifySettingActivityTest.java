/*
 * Tests the notification settings screen and the unread marker on the discovery tab. The first
 * test flips the follow-notice switch and closes the screen, then polls the backend's user
 * settings until the change lands. In the second, another user follows ann, and ann signs in
 * again. The main screen is opened on the discovery tab, and the test waits for the message icon
 * to show the unread image. The @After method closes any main screen a test opened, so it does not
 * outlive that test.
 */
package com.alrevo.run.message;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import com.alrevo.run.MainIndexActivity;
import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.api.ServiceGenerator;
import com.alrevo.run.model.User;
import com.alrevo.run.ui.discovery.DiscoveryFragment;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Notification settings reach the backend when the screen closes; an unread notice lights the message icon. */
@RunWith(RobolectricTestRunner.class)
public class MessageNotifySettingActivityTest {
    @After
    public void closeMain() {
        TestBackend.closeMain();
    }

    @Test
    public void switchedOffFollowNoticesAreSavedOnClose() throws Exception {
        TestBackend.signIn("13900005311");
        ActivityController<MessageNotifySettingActivity> screen = Robolectric.buildActivity(MessageNotifySettingActivity.class).setup();
        screen.get().findViewById(R.id.sb_follow_notify).performClick();
        // The setting is sent on the way out, so the screen is taken through pause, stop and
        // destroy before the backend is polled.
        screen.pause().stop().destroy();
        // Polls getUserSet on each try until msg_attent reads 0.
        TestBackend.waitFor(() -> ServiceGenerator.INSTANCE.getUserService().getUserSet().execute().body().getData().getMsg_attent() == 0 ? true : null);
    }

    @Test
    public void aNewFanLightsTheMessageIconOfTheDiscoveryTab() throws Exception {
        User ann = TestBackend.signIn("13900005312");
        TestBackend.signIn("13900005313");
        // Made by the second user, so ann gains a new fan.
        ServiceGenerator.INSTANCE.getAttentionService().addAttention(ann.getUser_id()).execute();
        // Signing in again with ann's number makes ann the current user for the main screen.
        TestBackend.signIn("13900005312");
        MainIndexActivity main = TestBackend.openMain(new Intent()).get();
        main.findViewById(R.id.rb_fujin).performClick();
        // The fragment's view exists only after the tab switch has taken effect, so the icon is
        // looked up inside the wait.
        ImageView icon = TestBackend.waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof DiscoveryFragment && f.getView() != null) return (ImageView) f.getView().findViewById(R.id.iv_message);
            }
            return null;
        });
        // The icon counts as lit once its drawable was created from navbar_infospot.
        TestBackend.waitFor(() -> icon.getDrawable() != null && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.navbar_infospot ? true : null);
    }
}
