/*
 * Drives the moment detail screen under Robolectric against the test backend. Each test signs in,
 * creates its data through MomentService calls, and opens MomentDetailActivity with the moment's
 * id under the companion's extra key. It then waits for the asynchronous load before checking
 * views or reading the backend back. The cases cover the praise count, a retweet showing the post
 * it repeats, a phone number in a comment turning into a coloured link, and the save-failure
 * message when a plain file already sits where the picture folder goes.
 */
package com.alrevo.run.social;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.api.ServiceGenerator;
import com.alrevo.run.base.dialog.ToastDialog;
import com.alrevo.run.model.Moment;
import com.alrevo.run.model.Photo;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The moment detail shows the moment the timeline names, and a praise is kept. */
@RunWith(RobolectricTestRunner.class)
public class MomentDetailActivityTest {
    @Test
    public void detailShowsTheMomentAndKeepsAPraise() throws Exception {
        // The moment is posted through the service rather than the UI, so the detail screen is the
        // only screen under test; the returned moment's id is what the screen is opened with.
        TestBackend.signIn("13900003821");
        Moment posted = ServiceGenerator.INSTANCE.getMomentService().SendMoments(new Photo.photo(0, "track night", null)).execute().body().getData();

        MomentDetailActivity a = Robolectric.buildActivity(MomentDetailActivity.class, new Intent()
                .putExtra(MomentDetailActivity.Companion.getExtraKey(), String.valueOf(posted.getId()))).setup().get();
        TextView content = a.findViewById(R.id.contentTv);
        // The content view fills only after the detail loads, so the test waits until it holds the
        // posted text before it clicks anything.
        TestBackend.waitFor(() -> "track night".equals(content.getText().toString()) ? true : null);

        a.findViewById(R.id.praisesBtn).performClick();
        // The praise button stops being clickable once the praise is handled, and the wait stops
        // there; the backend read below then expects a count of 1 for the single click.
        TestBackend.waitFor(() -> a.findViewById(R.id.praisesBtn).isClickable() ? null : true);
        assertEquals(1, ServiceGenerator.INSTANCE.getMomentService().GetMomentDetail(String.valueOf(posted.getId())).execute().body().getData().getPraise_count());
    }

    @Test
    public void aRetweetOfAPostWithoutImagesShowsThatPost() throws Exception {
        TestBackend.signIn("13900003822");
        Moment posted = ServiceGenerator.INSTANCE.getMomentService().SendMoments(new Photo.photo(0, "long run", null)).execute().body().getData();
        // A second user signs in before retweeting, so the retweet and the original post have
        // different authors.
        TestBackend.signIn("13900003823");
        Moment retweet = ServiceGenerator.INSTANCE.getMomentService().SendReMoments(
                new Photo.remessage(2, "count me in", Integer.parseInt(String.valueOf(posted.getId())))).execute().body().getData();

        MomentDetailActivity a = Robolectric.buildActivity(MomentDetailActivity.class, new Intent()
                .putExtra(MomentDetailActivity.Companion.getExtraKey(), String.valueOf(retweet.getId()))).setup().get();
        // The retweet area exists only once the loaded moment shows as a retweet, so the lookup
        // gives null until then.
        TestBackend.waitFor(() -> a.findViewById(R.id.retweet_content_tv) != null ? true : null);
        // The area shows the original post's text, not the retweet's own "count me in".
        assertEquals("long run", ((TextView) a.findViewById(R.id.retweet_content_tv)).getText().toString());
    }

    /** A phone number in a comment shows as a link in the link colour. */
    @Test
    public void aPhoneNumberInACommentIsALink() throws Exception {
        TestBackend.signIn("13900003824");
        Moment posted = ServiceGenerator.INSTANCE.getMomentService().SendMoments(new Photo.photo(0, "club night", null)).execute().body().getData();
        // The reply is stored before the screen opens, so the first comment row holds it.
        ServiceGenerator.INSTANCE.getMomentService().Replies(Integer.parseInt(String.valueOf(posted.getId())), "call 13812345678", null).execute();

        MomentDetailActivity a = Robolectric.buildActivity(MomentDetailActivity.class, new Intent()
                .putExtra(MomentDetailActivity.Companion.getExtraKey(), String.valueOf(posted.getId()))).setup().get();
        ViewGroup comments = a.findViewById(R.id.commentList);
        Spanned text = (Spanned) TestBackend.waitFor(() -> comments.getChildCount() > 0
                ? ((TextView) comments.getChildAt(0).findViewById(R.id.commentTv)).getText() : null);
        // 11 is the number's length, so the range from at to at + 11 covers exactly its digits;
        // after "call " at is 5 and the range ends at 16.
        int at = text.toString().indexOf("13812345678");
        ClickableSpan[] links = text.getSpans(at, at + 11, ClickableSpan.class);
        assertEquals(1, links.length);
        TextPaint paint = new TextPaint();
        // updateDrawState writes the link's colour into the paint, which lets the span's colour be
        // read without drawing.
        links[0].updateDrawState(paint);
        assertEquals(a.getResources().getColor(R.color.color_8290AF), paint.getColor());
    }

    /** Saving the moment's picture from the viewer, when storage can't take the file, is not reported done. */
    @Test
    public void aPictureThatCannotBeWrittenIsNotReportedSaved() throws Exception {
        TestBackend.signIn("13900003825");
        Moment posted = ServiceGenerator.INSTANCE.getMomentService().SendMoments(new Photo.photo(0, "sunset lap",
                new ArrayList<>(Collections.singletonList("placeholder/FF6300.png")))).execute().body().getData();
        // a plain file where the pictures' folder goes
        File folder = new File(Environment.getExternalStorageDirectory(), "WeiMa");
        // mkdirs on the parent lets createNewFile create the file; with a file at that path no
        // folder of that name can be made there, so the save is expected to fail.
        folder.getParentFile().mkdirs();
        folder.createNewFile();

        MomentDetailActivity a = Robolectric.buildActivity(MomentDetailActivity.class, new Intent()
                .putExtra(MomentDetailActivity.Companion.getExtraKey(), String.valueOf(posted.getId()))).setup().get();
        // waitFor returns the first image view once it exists, and clicking it starts the image
        // viewer.
        TestBackend.waitFor(() -> a.<View>findViewById(R.id.imgbody_ib_1)).performClick();
        // The viewer is built from the intent the click started, so it gets the extras the app
        // passed.
        ImagePagerActivity viewer = Robolectric.buildActivity(ImagePagerActivity.class, TestBackend.nextStarted()).setup().get();
        ViewPager pager = viewer.findViewById(R.id.pager);
        TestBackend.waitFor(() -> pager.getChildCount() > 0 ? true : null);
        // A long press on the shown image opens the dialog that holds the save button.
        pager.getChildAt(0).findViewById(R.id.image).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_image_save).performClick();
        // The result appears as a ToastDialog; the wait goes on until the latest dialog is one,
        // then returns its text view, which must read "保存失败".
        TextView said = TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ToastDialog
                ? (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.toast_content) : null);
        assertEquals("保存失败", said.getText().toString());
    }
}
