/*
 * Signs a user in and saves one finished run through the backend. It then opens the honour screen
 * and waits until its list has items. After the rows settle, tapping the container of the row at
 * adapter position 1 must start AchieveDetailActivity, which is read from the activity's shadow.
 */
package com.alrevo.run.mine.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.api.ServiceGenerator;
import com.alrevo.run.user.AchieveDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The medals a run earned are listed, and a medal opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class PersonalHonourActivityTest {
    @Test
    public void earnedMedalsAreListedAndOpenTheirDetail() throws Exception {
        TestBackend.signIn("13900002301");
        ServiceGenerator.INSTANCE.getRunToolsService().saveRunRecord(12f, 4000, 333, 700, System.currentTimeMillis() - 3600_000L, "[]", 0, 300, 360, "[]", "s", "[]", "", "", "").execute();

        PersonalHonourActivity honour = Robolectric.buildActivity(PersonalHonourActivity.class).setup().get();
        RecyclerView list = TestBackend.waitFor(() -> {
            RecyclerView rv = honour.findViewById(R.id.fragment_personal_honour_recyclerview);
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0 ? rv : null;
        });
        TestBackend.settle();
        // settle() first lets the rows bind, so a view holder exists at position 1; without it,
        // the lookup can return null and the tap throws.
        TestBackend.tap(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_team_honour_container));
        Intent detail = shadowOf(honour).getNextStartedActivity();
        assertEquals(AchieveDetailActivity.class.getName(), detail.getComponent().getClassName());
    }
}
