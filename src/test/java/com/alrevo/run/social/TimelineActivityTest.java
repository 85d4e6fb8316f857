/*
 * Opens TimelineActivity for another member, passing the member's id under "uuid" and a display
 * name under "nickname". It checks that the member's moment is listed first and that the title is
 * built from the name.
 */
package com.alrevo.run.social;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;
import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.api.ServiceGenerator;
import com.alrevo.run.model.Photo;
import com.alrevo.run.model.User;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A member's moments timeline, opened as the member page opens it, lists that member's moment. */
@RunWith(RobolectricTestRunner.class)
public class TimelineActivityTest {
    @Test
    public void timelineListsTheMembersMoment() throws Exception {
        User ann = TestBackend.signIn("13900003811");
        ServiceGenerator.INSTANCE.getMomentService().SendMoments(new Photo.photo(0, "hill repeats", null)).execute();
        // A second user signs in, so the timeline shown belongs to someone other than the viewer.
        TestBackend.signIn("13900003812");

        TimelineActivity a = Robolectric.buildActivity(TimelineActivity.class, new Intent()
                .putExtra("uuid", String.valueOf(ann.getUser_id())).putExtra("nickname", "Ann")).setup().get();
        TestBackend.waitFor(() -> a.getTimeLines().isEmpty() ? null : true);
        assertEquals("hill repeats", a.getTimeLines().get(0).getContent());
        // The title is the nickname followed by "的跑友圈", so "Ann" gives "Ann的跑友圈".
        assertEquals("Ann的跑友圈", ((TextView) a.findViewById(R.id.title_tv)).getText().toString());
    }
}
