package com.alrevo.run.user;

import android.support.v7.widget.RecyclerView;
import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.api.ServiceGenerator;
import com.alrevo.run.model.User;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 39: a confirmed friend shows in the friends list. */
@RunWith(RobolectricTestRunner.class)
public class UserFriendActivityTest {
    @Test
    public void confirmedFriendIsListed() throws Exception {
        User bob = TestBackend.signIn("13900003902");
        User ann = TestBackend.signIn("13900003901");
        ServiceGenerator.INSTANCE.getFriendService().add(bob.getId()).execute();
        TestBackend.signIn("13900003902");
        ServiceGenerator.INSTANCE.getFriendService().confirm(ann.getId(), true).execute();
        TestBackend.signIn("13900003901");

        UserFriendActivity screen = Robolectric.buildActivity(UserFriendActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_members);
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 1 ? true : null);
    }
}
