package com.alrevo.run.user;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.api.ServiceGenerator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 40: the old profile page shows the signed-in runner and opens the friends list. */
@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest {
    @Test
    public void showsTheRunnerAndOpensFriends() throws Exception {
        TestBackend.signIn("13900004001");
        PersonalActivity a = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        TextView friends = a.findViewById(R.id.txt_personal_friends_num);
        TestBackend.waitFor(() -> friends.getText().length() > 0 ? true : null);
        assertEquals(ServiceGenerator.INSTANCE.getUserService().profile().execute().body().getData().getNick_name(),
                ((TextView) a.findViewById(R.id.txt_personal_name)).getText().toString());

        a.findViewById(R.id.layout_personal_friend).performClick();
        assertEquals(UserFriendActivity.class.getName(), TestBackend.nextStarted().getComponent().getClassName());
    }
}
