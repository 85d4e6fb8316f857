/*
 * Drives the compose screen in its retweet mode. One user posts, then a second signs in and hands
 * that post to BaseApplication.momentTo. PreReleaseActivity is opened with type 1, given text and
 * sent, and the test checks that MomentsActivity is started next and that the second user's
 * timeline now leads with the retweet's text.
 */
package com.alrevo.run.social.photo;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.api.ServiceGenerator;
import com.alrevo.run.base.app.BaseApplication;
import com.alrevo.run.model.Moment;
import com.alrevo.run.model.Photo;
import com.alrevo.run.model.User;
import com.alrevo.run.model.moment.TimeLine;
import com.alrevo.run.social.MomentsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Retweeting a moment from the compose screen posts it and goes back to the moments list. */
@RunWith(RobolectricTestRunner.class)
public class PreReleaseActivityTest {
    @Test
    public void retweetIsPostedAndOpensTheMoments() throws Exception {
        TestBackend.signIn("13900003831");
        Moment posted = ServiceGenerator.INSTANCE.getMomentService().SendMoments(new Photo.photo(0, "long run", null)).execute().body().getData();
        User bob = TestBackend.signIn("13900003832");
        // The moment to retweet is set before the activity is built, because the intent carries
        // only the type, not the moment.
        BaseApplication.Companion.momentTo(posted);

        PreReleaseActivity a = Robolectric.buildActivity(PreReleaseActivity.class,
                new Intent().putExtra(PreReleaseActivity.Companion.getTypeKey(), 1)).setup().get();
        ((EditText) a.findViewById(R.id.release_edit)).setText("count me in");
        a.findViewById(R.id.release_tv_send).performClick();

        assertEquals(MomentsActivity.class.getName(), TestBackend.nextStarted().getComponent().getClassName());
        // Page 1 of the second user's timeline; its first entry is expected to be the retweet just
        // sent.
        TimeLine mine = ServiceGenerator.INSTANCE.getMomentService().GetUserTimeLine(1, String.valueOf(bob.getUser_id())).execute().body().getData().getList().get(0);
        assertEquals("count me in", mine.getContent());
    }
}
