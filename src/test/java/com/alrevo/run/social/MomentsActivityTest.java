/*
 * Checks the older moments list: a moment posted through the service appears in MomentsActivity's
 * RecyclerView, and once the list has loaded, MomentHelper reads the same moment back from the
 * local store for the poster's user id.
 */
package com.alrevo.run.social;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.api.ServiceGenerator;
import com.alrevo.run.model.Moment;
import com.alrevo.run.model.Photo;
import com.alrevo.run.model.User;
import com.alrevo.run.provider.MomentHelper;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The old moments list shows a posted moment and keeps it in moment.db for the next start. */
@RunWith(RobolectricTestRunner.class)
public class MomentsActivityTest {
    @Test
    public void listShowsAPostedMoment() throws Exception {
        User ann = TestBackend.signIn("13900003801");
        ServiceGenerator.INSTANCE.getMomentService().SendMoments(new Photo.photo(0, "morning ten k", null)).execute();

        MomentsActivity a = Robolectric.buildActivity(MomentsActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.SrecyclerView);
        // The adapter fills after an asynchronous load; the local store is read only after it
        // holds an item.
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() > 0 ? true : null);
        // Reads by the id of the signed-in user, the same user that posted.
        List<Moment> kept = new MomentHelper(a).getAllMoment(ann.getUser_id());
        assertTrue(kept.stream().anyMatch(m -> "morning ten k".equals(m.getContent())));
    }
}
