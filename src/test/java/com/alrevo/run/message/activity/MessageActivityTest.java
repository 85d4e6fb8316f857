/*
 * Checks the fans list that MessageActivity shows for "TYPE" 0. ann follows bob through the
 * service, then bob signs in again and opens the list, whose first row must show ann's nickname.
 * Tapping that row's follow flag must put ann into bob's own follow list on the backend.
 */
package com.alrevo.run.message.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.api.ServiceGenerator;
import com.alrevo.run.model.FansBean;
import com.alrevo.run.model.User;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The older fans list (FansFragment in MessageActivity): lists a fan, and its follow button follows back. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    @Test
    public void fansListListsAFanAndFollowsBack() throws Exception {
        User ann = TestBackend.signIn("13900003911");
        User bob = TestBackend.signIn("13900003912");
        // Signing ann in again makes the follow below ann's.
        TestBackend.signIn("13900003911");
        ServiceGenerator.INSTANCE.getAttentionService().addAttention(bob.getUser_id()).execute();
        // bob is the current user from here on, so the screen loads bob's fans.
        TestBackend.signIn("13900003912");

        MessageActivity a = Robolectric.buildActivity(MessageActivity.class, new Intent().putExtra("TYPE", 0)).setup().get();
        RecyclerView list = a.findViewById(R.id.data_recyclerview);
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() > 0 ? true : null);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // After the layout above, child 0 is the first row.
        View row = list.getChildAt(0);
        assertEquals(ann.getNick_name(), ((TextView) row.findViewById(R.id.tv_person_name)).getText().toString());

        TestBackend.tap(row.findViewById(R.id.cb_follow_flag));
        // Polls the first page of bob's follow list, 15 per page, until it has an entry.
        TestBackend.waitFor(() -> {
            List<FansBean> followed = ServiceGenerator.INSTANCE.getAttentionService().getFollowListV2(1, 15).execute().body().getData().getList();
            return followed.isEmpty() ? null : followed;
        });
        // attent_id of that entry is the followed user, who must be ann.
        assertEquals(ann.getUser_id(), ServiceGenerator.INSTANCE.getAttentionService().getFollowListV2(1, 15).execute().body().getData().getList().get(0).attent_id);
    }
}
