/*
 * Exercises the moment screens in Robolectric against the test backend. Each test signs runners in
 * and creates moments, either through the service client or through the publish screen. It then
 * opens the discovery feed, following feed, detail or my-moments screen and checks what the screen
 * shows and what the backend holds afterwards. Screens start through open, which records each
 * controller in a shared static list, and the @After method settles pending answers before tearing
 * the recorded screens down. The row and at helpers find list rows by their text, binding a row by
 * hand when the list lays none out, and as switches the stored user without a new sign-in.
 */
package com.alrevo.run.find.ui.action;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.api.ServiceGenerator;
import com.alrevo.run.base.BaseActivity;
import com.alrevo.run.find.activity.GambitDetailActivity;
import com.alrevo.run.find.activity.RegistrationActivity;
import com.alrevo.run.find.model.bean.DiscoveryFindHeader;
import com.alrevo.run.find.ui.adapter.HotTopicAdapter2;
import com.alrevo.run.mine.activity.DynamicDetailActivity;
import com.alrevo.run.mine.activity.MineDynamicActivity;
import com.alrevo.run.mine.activity.MineDynamicDetailActivity;
import com.alrevo.run.mine.activity.PublishDynamicActivity;
import com.alrevo.run.mine.model.http.DynamicEntity;
import com.alrevo.run.model.Moment;
import com.alrevo.run.model.User;
import com.alrevo.run.service.UploadService;
import com.alrevo.run.util.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Post a moment, the discovery and following feeds, the moment's like, comment and report; my moments. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryFeedTest {
    /** The discovery tab's pages, each in a screen of their own (the app keeps one of each per process). */
    public static class Host extends BaseActivity { }

    /**
     * Static, so it is shared by every test in the class; closeOpened empties it after each test,
     * so it only holds the running test's screens.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Starts a screen as the app does (setup), kept to be closed after the test. */
    public static <A extends Activity> A open(Class<A> type, Intent intent) {
        // setup drives the screen through create, start, resume and making it visible, so it is
        // live and laid out when returned.
        ActivityController<A> screen = Robolectric.buildActivity(type, intent).setup();
        // Recorded so that closeOpened can drive this screen to destroy after the test.
        opened.add(screen);
        return screen.get();
    }

    /** Closes the screens a test opened, so their pages let go of the event bus. */
    @After
    public void close() throws InterruptedException {
        closeOpened();
    }

    /** Closes the screens a test opened, once the answers they still wait for have come. */
    public static void closeOpened() throws InterruptedException {
        TestBackend.settle();
        for (ActivityController<?> screen : opened) {
            try {
                // Pause, stop and destroy run in that order; a RuntimeException from one screen is
                // caught so the screens after it in the list are still closed.
                screen.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // a screen that finished itself is already past these steps
            }
        }
        // Without the clear, the static list would keep destroyed controllers and try to destroy
        // them again in the next test.
        opened.clear();
    }

    /**
     * Hosts the fragment in a fresh Host screen started through open, so it is closed with the
     * host; commitNow adds it at once, so its view exists when this returns.
     */
    public static <F extends Fragment> F show(F page) {
        Host host = open(Host.class, new Intent());
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    /** A later page of the tab: made while hidden, as the tab's pager makes it, then swiped to. */
    public static <F extends Fragment> F swipeTo(F page) {
        // The hint is false while the page is added and turns true only afterwards, the same order
        // of calls a pager makes, so code tied to the visible hint sees that sequence.
        page.setUserVisibleHint(false);
        show(page).setUserVisibleHint(true);
        return page;
    }

    /**
     * Only the stored token and user change and no backend call is made, so the user passed must
     * come from an earlier sign-in; later calls and screens then act as this user.
     */
    public static void as(User user) {
        PreferenceManager.INSTANCE.setUserToken(user.getToken());
        PreferenceManager.INSTANCE.setUser(user);
    }

    /** The row of the list whose text view shows this text, scrolled into view, waiting for it to come. */
    public static View row(View root, int listId, int textId, String text) throws Exception {
        // Returning null while no row matches lets the wait try again on a later pass, once the
        // list has loaded.
        return TestBackend.waitFor(() -> {
            RecyclerView list = root.findViewById(listId);
            // The list and adapter are read again on every pass; if either is still null the loop
            // ends at once and this pass yields null.
            for (int p = 0; list != null && list.getAdapter() != null && p < list.getAdapter().getItemCount(); p++) {
                View row = at(list, p);
                TextView t = row == null ? null : row.findViewById(textId);
                // contains rather than equals, so the text may sit inside a longer text; the first
                // matching position wins.
                if (t != null && t.getText().toString().contains(text)) return row;
            }
            return null;
        });
    }

    /** The row at this position, scrolled into view and laid out. */
    @SuppressWarnings("unchecked")
    public static View at(RecyclerView list, int position) {
        // Scrolling and then idling the main looper for 50 ms lets a layout pass run, so the
        // holder for this position is attached if the list lays rows out.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null && list.getAdapter() != null && position < list.getAdapter().getItemCount()) {
            // A list inside a scroll view lays out no rows here: bind the row as the list would.
            RecyclerView.Adapter adapter = list.getAdapter();
            holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
            // The holder bound here is not attached to the list; a position at or past the item
            // count gets no holder and the method returns null.
            adapter.bindViewHolder(holder, position);
        }
        return holder == null ? null : holder.itemView;
    }

    static View row(View root, int listId, String content) throws Exception {
        // Matches on the moment text view that the feed rows carry.
        return row(root, listId, R.id.layout_dynamic_content, content);
    }

    static Moment post(String text) throws Exception {
        DynamicEntity entity = new DynamicEntity();
        entity.setContent(text);
        entity.setMtype("0");
        // Posts synchronously as the runner now signed in, with type "0" and no images, and
        // returns the created moment from the answer's data; a failed call leaves body null and
        // the test fails here.
        return ServiceGenerator.INSTANCE.getMomentService().publishDynamic(entity).execute().body().getData();
    }

    @Test
    public void aMomentPostedWithAPhotoIsKeptAfterItsUpload() throws Exception {
        User ann = TestBackend.signIn("13900002701");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "medal.png");
        // A real 40×30 PNG is written to the cache folder, so the path passed as PATH names an
        // existing image file.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        PublishDynamicActivity publish = open(PublishDynamicActivity.class, new Intent().putExtra("PATH", photo.getPath()));
        ((EditText) publish.findViewById(R.id.publish_input)).setText("a new medal today");
        publish.findViewById(R.id.header_publish).performClick();

        // Publishing with a photo starts a service instead of posting directly; Robolectric only
        // records started services, so the test takes the intent and runs UploadService itself.
        Intent upload = TestBackend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        Robolectric.buildIntentService(UploadService.class, upload).create().startCommand(0, 1);
        // The composer finishing is the sign that the post went through; only then is the backend
        // read.
        TestBackend.waitFor(() -> publish.isFinishing() ? true : null);

        List<Moment> mine = ServiceGenerator.INSTANCE.getMomentService().getUserDynamic(1, 10, ann.getUser_id()).execute().body().getData().getList();
        // The first entry of the runner's first page is taken as the moment just posted.
        assertEquals("a new medal today", mine.get(0).getContent());
        assertEquals(1, mine.get(0).getImage_urls().size());
    }

    @Test
    public void aMomentIsPostedWhenItsUploadEndsWhileTheComposerIsPaused() throws Exception {
        User ann = TestBackend.signIn("13900002703");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "paused.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        // Built by hand rather than with open so the controller stays in hand for the pause below;
        // it is still added to opened so it is closed after the test.
        ActivityController<PublishDynamicActivity> screen = Robolectric.buildActivity(PublishDynamicActivity.class, new Intent().putExtra("PATH", photo.getPath())).setup();
        opened.add(screen);
        PublishDynamicActivity publish = screen.get();
        ((EditText) publish.findViewById(R.id.publish_input)).setText("posted while away");
        publish.findViewById(R.id.header_publish).performClick();

        Intent upload = TestBackend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // Pausing after the upload is started but before it runs means the upload ends while the
        // composer is paused; the check below shows the post is still made.
        screen.pause();
        Robolectric.buildIntentService(UploadService.class, upload).create().startCommand(0, 1);
        TestBackend.waitFor(() -> publish.isFinishing() ? true : null);
        List<Moment> mine = ServiceGenerator.INSTANCE.getMomentService().getUserDynamic(1, 10, ann.getUser_id()).execute().body().getData().getList();
        assertEquals("posted while away", mine.get(0).getContent());
    }

    /** A moment with eleven photos, ten of them picked in one go, is posted with all eleven. */
    @Test
    public void aMomentPostedWithElevenPhotosKeepsThemAll() throws Exception {
        User ann = TestBackend.signIn("13900002705");
        File first = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lap0.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", first);
        PublishDynamicActivity publish = open(PublishDynamicActivity.class, new Intent().putExtra("PATH", first.getPath()));
        // Granted before the tap, so picking more photos is not held up by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Position 1 of the preview list is the cell after the first photo, the one tapped to pick
        // more.
        TestBackend.tap(at(publish.findViewById(R.id.preview_image_content), 1));
        ClipData picked = null;
        for (int i = 1; i <= 10; i++) {
            File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lap" + i + ".png");
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
            ClipData.Item item = new ClipData.Item(Uri.fromFile(photo));
            // A ClipData is built with its first item, so the first photo creates it and the other
            // nine are added, ten items in one result.
            if (picked == null) picked = new ClipData("photos", new String[]{"image/png"}, item); else picked.addItem(item);
        }
        Intent choice = new Intent();
        choice.setClipData(picked);
        // The result is matched to the picker request the screen started and comes back with
        // RESULT_OK and the ten-photo clip.
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivityForResult().intent, Activity.RESULT_OK, choice);
        ((EditText) publish.findViewById(R.id.publish_input)).setText("eleven laps");
        publish.findViewById(R.id.header_publish).performClick();

        Intent upload = TestBackend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        Robolectric.buildIntentService(UploadService.class, upload).create().startCommand(0, 1);
        TestBackend.waitFor(() -> publish.isFinishing() ? true : null);
        List<Moment> mine = ServiceGenerator.INSTANCE.getMomentService().getUserDynamic(1, 10, ann.getUser_id()).execute().body().getData().getList();
        // The first photo from PATH plus the ten picked gives 1 + 10 = 11 image URLs.
        assertEquals(11, mine.get(0).getImage_urls().size());
    }

    @Test
    public void aMomentShowsInAnothersFeedWithItsLikeAndComment() throws Exception {
        User bob = TestBackend.signIn("13900002502");
        User ann = TestBackend.signIn("13900002501");
        // Ann signed in last, so this moment is hers.
        post("track session at dawn");

        // Bob views the feed so the like and comment come from another runner.
        as(bob);
        DiscoveryFindFragment feed = show(new DiscoveryFindFragment());
        View row = row(feed.getView(), R.id.fragment_discovery_find_recyclerview, "track session at dawn");
        row.findViewById(R.id.item_dynamic_likes_layout).performClick();
        row.findViewById(R.id.item_dynamic_comment_layout).performClick();
        // Robolectric only records the started detail screen, so the test checks its class and
        // opens it with the same intent.
        Intent detail = TestBackend.nextStarted();
        assertEquals(DynamicDetailActivity.class.getName(), detail.getComponent().getClassName());
        DynamicDetailActivity comment = open(DynamicDetailActivity.class, detail);
        TestBackend.settle();
        // The comment box is the dialog fragment tagged CommentDialogFragment; as the casts show,
        // its first child is the text field and its second the send control.
        ViewGroup box = (ViewGroup) ((DialogFragment) comment.getSupportFragmentManager().findFragmentByTag("CommentDialogFragment")).getView();
        ((EditText) box.getChildAt(0)).setText("see you there");
        box.getChildAt(1).performClick();
        TestBackend.settle();

        as(ann);
        DiscoveryFindFragment annFeed = show(new DiscoveryFindFragment());
        // Seen again from Ann's side in a new feed, the row should count Bob's one like and one
        // comment.
        View mine = row(annFeed.getView(), R.id.fragment_discovery_find_recyclerview, "track session at dawn");
        assertEquals("1", ((TextView) mine.findViewById(R.id.item_dynamic_likes_count)).getText().toString());
        assertEquals("1", ((TextView) mine.findViewById(R.id.item_dynamic_comment_count)).getText().toString());
    }

    @Test
    public void aMomentsPhotosShowInTheFeed() throws Exception {
        TestBackend.signIn("13900002521");
        DynamicEntity entity = new DynamicEntity();
        entity.setContent("two photos from the river run");
        entity.setMtype("0");
        // The image URLs are given as paths with no upload; the row's image layout is expected to
        // hold one child per URL, two here.
        entity.setImage_urls(new ArrayList<>(Arrays.asList("moment/a.jpg", "moment/b.jpg")));
        ServiceGenerator.INSTANCE.getMomentService().publishDynamic(entity).execute();

        DiscoveryFindFragment feed = show(new DiscoveryFindFragment());
        View row = row(feed.getView(), R.id.fragment_discovery_find_recyclerview, "two photos from the river run");
        assertEquals(2, ((ViewGroup) row.findViewById(R.id.layout_dynamic_images)).getChildCount());
    }

    @Test
    public void theFollowingFeedShowsOnlyFollowedRunners() throws Exception {
        User cat = TestBackend.signIn("13900002603");
        post("cat was here");
        User ann = TestBackend.signIn("13900002601");
        post("ann was here");
        User bob = TestBackend.signIn("13900002602");
        // Bob follows only Ann, so Ann's moment should appear in his following feed and Cat's
        // should not.
        ServiceGenerator.INSTANCE.getAttentionService().addAttention(ann.getUser_id()).execute();

        FocusFragment following = swipeTo(new FocusFragment());
        // Waiting for Ann's row makes sure the list has loaded before the scan below.
        row(following.getView(), R.id.recycler_view, "ann was here");
        RecyclerView list = following.getView().findViewById(R.id.recycler_view);
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            TextView text = at(list, p).findViewById(R.id.layout_dynamic_content);
            // Rows without the moment text view give null and pass; any row whose text holds Cat's
            // moment fails the test.
            assertTrue(text == null || !text.getText().toString().contains("cat was here"));
        }
    }

    @Test
    public void tappingAMomentsTextInTheFeedOpensItsDetail() throws Exception {
        User bob = TestBackend.signIn("13900002512");
        User ann = TestBackend.signIn("13900002511");
        Moment moment = post("tap me");
        as(bob);
        DiscoveryFindFragment feed = show(new DiscoveryFindFragment());
        row(feed.getView(), R.id.fragment_discovery_find_recyclerview, "tap me").findViewById(R.id.layout_dynamic_content).performClick();
        Intent detail = TestBackend.nextStarted();
        assertEquals(DynamicDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the moment id as dynamic_id; the default -1 makes a missing
        // extra fail the check.
        assertEquals(moment.getId(), detail.getIntExtra("dynamic_id", -1));
    }

    /** My moments with none yet shows the empty panel; another's moment is reported from the top bar of its detail. */
    @Test
    public void myMomentsWithNoneShowEmptyAndAMomentIsReportedFromItsDetail() throws Exception {
        // The moment belongs to the first runner; the second, who has posted nothing, opens my
        // moments.
        TestBackend.signIn("13900002802");
        Moment moment = post("a fall at the bridge");
        TestBackend.signIn("13900002803");
        MineDynamicActivity mine = open(MineDynamicActivity.class, new Intent());
        TestBackend.settle();
        // ll_net_error is the panel expected to show when the runner has no moments.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_net_error).getVisibility());

        DynamicDetailActivity detail = open(DynamicDetailActivity.class, new Intent().putExtra("dynamic_id", moment.getId()));
        TestBackend.settle();
        // The report starts from the more button in the detail's header_expand bar.
        TestBackend.tap(detail.findViewById(R.id.header_expand).findViewById(R.id.more));
        TestBackend.settle();
        // The dialog tagged CommonDialog draws in its own window, so its views are searched from
        // that window's decor view.
        View report = ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("CommonDialog")).getDialog().getWindow().getDecorView();
        // Tapping report puts the reasons in the same dialog; type1 is the first reason, checked
        // against its expected text.
        TestBackend.tap(report.findViewById(R.id.report));
        TestBackend.settle();
        TextView reason = report.findViewById(R.id.type1);
        assertEquals("垃圾广告", reason.getText().toString());
        TestBackend.tap(reason);
        // Waits until the latest toast's text view shows the expected success text.
        TestBackend.waitFor(() -> ShadowToast.getLatestToast() != null
                && "举报成功".equals(((TextView) ShadowToast.getLatestToast().getView()).getText().toString()) ? true : null);
    }

    @Test
    public void likingYourOwnMomentInItsDetailCountsInTheFeedOnReturn() throws Exception {
        TestBackend.signIn("13900002801");
        post("my own ten km");
        DiscoveryFindFragment feed = show(new DiscoveryFindFragment());
        row(feed.getView(), R.id.fragment_discovery_find_recyclerview, "my own ten km").findViewById(R.id.layout_dynamic_content).performClick();
        Intent detail = TestBackend.nextStarted();
        // Tapping one's own moment starts MineDynamicDetailActivity, not the DynamicDetailActivity
        // another runner gets.
        assertEquals(MineDynamicDetailActivity.class.getName(), detail.getComponent().getClassName());
        MineDynamicDetailActivity mine = open(MineDynamicDetailActivity.class, detail);
        TestBackend.settle();
        mine.findViewById(R.id.dynamic_detail_likes_layout).performClick();
        TestBackend.settle();
        // After going back, the row is looked up afresh in the feed, where the like count should
        // now read 1.
        mine.onBackPressed();

        View row = row(feed.getView(), R.id.fragment_discovery_find_recyclerview, "my own ten km");
        assertEquals("1", ((TextView) row.findViewById(R.id.item_dynamic_likes_count)).getText().toString());
    }

    @Test
    public void theFeedsPostCheckInAndDeleteControlsShowAndWork() throws Exception {
        User ann = TestBackend.signIn("13900002503");
        post("a moment to take back");
        DiscoveryFindFragment feed = show(new DiscoveryFindFragment());
        // The header, the list and the news titles each rebind the rows: the row is looked for once all have come.
        TestBackend.settle();
        View mine = row(feed.getView(), R.id.fragment_discovery_find_recyclerview, "a moment to take back");
        // The share control starts PublishDynamicActivity and the sign control starts
        // RegistrationActivity.
        TestBackend.tap(feed.getView().findViewById(R.id.fragment_discovery_find_share));
        assertEquals(PublishDynamicActivity.class.getName(), TestBackend.nextStarted().getComponent().getClassName());
        TestBackend.tap(feed.getView().findViewById(R.id.fragment_discovery_find_sign));
        assertEquals(RegistrationActivity.class.getName(), TestBackend.nextStarted().getComponent().getClassName());

        TestBackend.tap(mine.findViewById(R.id.item_dynamic_more));
        // Idling lets the dialog fragment opened by the more button be added before the fragments
        // are listed.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : feed.getActivity().getSupportFragmentManager().getFragments()) {
            // Delete is tapped in each dialog fragment the host screen holds.
            if (f instanceof DialogFragment) TestBackend.tap(((DialogFragment) f).getDialog().findViewById(R.id.delete));
        }
        // Polls the runner's first page of moments until it comes back empty, which shows the
        // delete reached the backend.
        TestBackend.waitFor(() -> ServiceGenerator.INSTANCE.getMomentService().getUserDynamic(1, 10, ann.getUser_id()).execute().body().getData().getList().isEmpty() ? true : null);
    }

    /** A finger on the 取消 of the feed's delete dialog closes it (the feed listens on text_cancel, not on the cancel beside it). */
    @Test
    public void aTouchOnTheFeedsDeleteDialogsCancelClosesIt() throws Exception {
        TestBackend.signIn("13900002504");
        post("a moment to keep");
        DiscoveryFindFragment feed = show(new DiscoveryFindFragment());
        TestBackend.tap(row(feed.getView(), R.id.fragment_discovery_find_recyclerview, "a moment to keep").findViewById(R.id.item_dynamic_more));
        shadowOf(Looper.getMainLooper()).idle();
        View window = ((DialogFragment) feed.getActivity().getSupportFragmentManager().findFragmentByTag("CommonDialog")).getDialog().getWindow().getDecorView();
        TextView cancel = window.findViewById(R.id.cancel);
        assertEquals("取消", cancel.getText().toString());
        int[] at = new int[2];
        cancel.getLocationInWindow(at);
        // The point is the centre of cancel in window coordinates, its location plus half its
        // width and height.
        float x = at[0] + cancel.getWidth() / 2f, y = at[1] + cancel.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point, 50 ms apart, go to the dialog window's decor view, so the
        // dialog's own touch routing picks which view gets them.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog fragment is gone from the manager once the touch has closed it.
        assertNull(feed.getActivity().getSupportFragmentManager().findFragmentByTag("CommonDialog"));
    }

    /** A flung topic strip comes to rest with the topic it centres in focus: its title shows below, and a tap on it opens it. */
    @Test
    public void aFlungTopicStripFocusesTheTopicItCentres() throws Exception {
        TestBackend.signIn("13900002505");
        DiscoveryFindFragment feed = show(new DiscoveryFindFragment());
        TestBackend.settle();
        RecyclerView strip = feed.getView().findViewById(R.id.item_discovery_find_hot_topic);
        // The velocity is on the y axis, and the centring below compares tops and bottoms, so the
        // strip scrolls vertically.
        strip.fling(0, 4000);
        TestBackend.settle();
        View centred = strip.getChildAt(0);
        for (int i = 1; i < strip.getChildCount(); i++) {
            View c = strip.getChildAt(i);
            // top + bottom − height is twice the distance between the child's centre and the
            // strip's centre; with height 300, a child from 100 to 200 gives 0 and is taken as
            // centred.
            if (Math.abs(c.getTop() + c.getBottom() - strip.getHeight()) < Math.abs(centred.getTop() + centred.getBottom() - strip.getHeight())) centred = c;
        }
        int position = strip.getChildAdapterPosition(centred);
        // Position 0 is never taken as the centred topic here; the mapping below subtracts one
        // from the position.
        assertTrue(position > 0);
        List<DiscoveryFindHeader.HotTopic> topics = ((HotTopicAdapter2) strip.getAdapter()).getDataList();
        // The position minus one, taken modulo the topic count, gives the topic shown: with 5
        // topics, position 7 maps to index 1.
        assertEquals(topics.get((position - 1) % topics.size()).topic_name,
                ((TextView) feed.getView().findViewById(R.id.item_discovery_find_header_topic_title)).getText().toString());
        TestBackend.tap(centred.findViewById(R.id.item_discovery_find_topic_hot_container));
        assertEquals(GambitDetailActivity.class.getName(), TestBackend.nextStarted().getComponent().getClassName());
    }
}
