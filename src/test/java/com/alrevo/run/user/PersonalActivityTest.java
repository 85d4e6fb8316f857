/*
 * Signs a runner in, builds PersonalActivity through Robolectric, and checks the shown name
 * against the profile the server returns, then follows taps to the friends list and to the editor.
 * The WeChat binding reuses UserMobileActivityTest.weChatAnswers on the editor's controller, so
 * the editor is kept as an ActivityController rather than a bare activity.
 */
package com.alrevo.run.user;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.api.ServiceGenerator;
import com.alrevo.run.model.User;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The old profile page shows the signed-in runner and opens the friends list; its editor binds WeChat. */
@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest {
    @Test
    public void showsTheRunnerAndOpensFriends() throws Exception {
        TestBackend.signIn("13900004001");
        PersonalActivity a = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        TextView friends = a.findViewById(R.id.txt_personal_friends_num);
        // The friend count filling in is taken as the sign that the profile has loaded before the
        // name is compared.
        TestBackend.waitFor(() -> friends.getText().length() > 0 ? true : null);
        // The expected name comes from a fresh profile request, not from a fixed string.
        assertEquals(ServiceGenerator.INSTANCE.getUserService().profile().execute().body().getData().getNick_name(),
                ((TextView) a.findViewById(R.id.txt_personal_name)).getText().toString());

        TestBackend.tap(a.findViewById(R.id.layout_personal_friend));
        assertEquals(UserFriendActivity.class.getName(), TestBackend.nextStarted().getComponent().getClassName());
    }

    @Test
    public void theEditorBindsWeChat() throws Exception {
        TestBackend.signIn("13900000301");
        PersonalActivity a = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        TestBackend.tap(a.findViewById(R.id.img_personal_avatar));
        ActivityController<PersonalEditorActivity> editor = Robolectric.buildActivity(PersonalEditorActivity.class, TestBackend.nextStarted()).setup();
        // The QQ row is tapped first, with no check on what it does.
        TestBackend.tap(editor.get().findViewById(R.id.layout_personal_qq));
        TestBackend.tap(editor.get().findViewById(R.id.layout_personal_wechat));
        UserMobileActivityTest.weChatAnswers(editor, "li0003.1");
        // Polls the profile until exactly one provider is bound and expects it to be weixin; any
        // other count keeps the wait going.
        assertEquals("weixin", TestBackend.waitFor(() -> {
            User.BindProvider[] bound = ServiceGenerator.INSTANCE.getUserService().profile().execute().body().getData().getProviders();
            return bound.length == 1 ? bound[0].getProvider() : null;
        }));
    }
}
