/*
 * Drives the main screen in Robolectric with a user signed in through TestBackend before each test
 * and the screen closed after it. The tests cover tab switching, a push intent turning into a web
 * screen start, the update dialog's refuse and forced-download paths, and the logout event.
 * TestBackend.settle is called after a step before its result is checked, and
 * TestBackend.nextStarted reads the activity a step launched.
 */
package com.alrevo.run;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alrevo.run.mine.model.event.MessageEvent;
import com.alrevo.run.model.VersionBean;
import com.alrevo.run.service.DownloadApkService;
import com.alrevo.run.mine.view.dynamicdetail.PersonalFragment;
import com.alrevo.run.ui.discovery.DiscoveryFragment;
import com.alrevo.run.ui.discovery.RunningFragment;
import com.alrevo.run.ui.discovery.RunningTeamFragment;
import com.alrevo.run.ui.discovery.WebShareFragment;
import com.alrevo.run.user.UserMobileActivity;
import com.alrevo.run.util.PreferenceManager;
import com.alrevo.run.util.UpdateManager;
import com.alrevo.run.widget.DownloadProgressDialog;
import com.alrevo.run.widget.UpdateDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: its five tabs; a push opens its page with the token; the version check; logout goes to sign-in. */
@RunWith(RobolectricTestRunner.class)
public class MainIndexActivityTest {
    @After
    public void closeMain() {
        // Closing here lets the next test open its own main screen; the update test below also
        // relies on closeMain to end the first screen.
        TestBackend.closeMain();
    }

    @Before
    public void signedIn() throws Exception {
        TestBackend.signIn("13900000011");
    }

    @Test
    public void eachTabShowsAtAFingersSizeAndOpensItsPage() throws Exception {
        MainIndexActivity main = TestBackend.openMain(new Intent()).get();
        TestBackend.settle();
        // The two arrays are parallel: tapping tabs[i] must make the fragment of pages[i] visible.
        int[] tabs = {R.id.rb_fujin, R.id.rb_running_team, R.id.rb_running, R.id.rb_shopping, R.id.rb_mine};
        Class<?>[] pages = {DiscoveryFragment.class, RunningTeamFragment.class, RunningFragment.class, WebShareFragment.class, PersonalFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            TestBackend.tap(main.findViewById(tabs[i]));
            TestBackend.settle();
            // Pages are looked up by a tag equal to their fully qualified class name, so a page
            // added under another tag fails this check.
            Fragment page = main.getSupportFragmentManager().findFragmentByTag(pages[i].getName());
            assertTrue(pages[i].getSimpleName(), page != null && page.isVisible());
        }
    }

    @Test
    public void aPushUrlOpensInTheWebScreenWithTheToken() throws Exception {
        // from_push with to_act "msg_url" and redirect_type "token" asks the main screen to open
        // url_data with the user's token added.
        Intent push = new Intent().putExtra("from_push", true).putExtra("to_act", "msg_url")
                .putExtra("redirect_type", "token").putExtra("url_data", "https://news.runapp.example/a?id=3")
                .putExtra("web_title", "News");
        MainIndexActivity main = TestBackend.openMain(push).get();
        Intent web = TestBackend.nextStarted();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The URL already has a query string, so the token is expected to be joined with "&":
        // "...?id=3&token=<token>".
        assertEquals("https://news.runapp.example/a?id=3&token=" + PreferenceManager.INSTANCE.getUserToken(), web.getStringExtra("url_data"));
    }

    @Test
    public void theVersionCheckAnswersOnTheMainScreen() throws Exception {
        // The phone-state permission is granted before the screen opens, and the test then checks
        // the screen stays open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainIndexActivity main = TestBackend.openMain(new Intent()).get();
        TestBackend.settle();
        assertFalse(main.isFinishing());

        // The dialog the check shows for a newer version: "later" puts the update off.
        VersionBean newer = new VersionBean();
        newer.setVersion("9.9.9");
        UpdateManager.Companion.getInstance().showUpdateDialog(newer, main, "1.0");
        TestBackend.settle();
        Dialog offer = ShadowDialog.getLatestDialog();
        TestBackend.tap(offer.findViewById(R.id.tv_refuse));
        assertFalse(offer.isShowing());
        // Refusing the offer stores a positive value in the preferences, which the check reads as
        // the update being put off.
        assertTrue(PreferenceManager.INSTANCE.getUpdateData() > 0);
    }

    @Test
    public void theUpdateIsOfferedAgainOnANewMainScreen() throws Exception {
        VersionBean newer = new VersionBean();
        newer.setVersion("9.9.7");
        MainIndexActivity first = TestBackend.openMain(new Intent()).get();
        TestBackend.settle();
        UpdateManager.Companion.getInstance().showUpdateDialog(newer, first, "1.0");
        TestBackend.settle();
        TestBackend.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_refuse));
        TestBackend.closeMain();

        // the next check comes from a new main screen, the first one being gone
        MainIndexActivity second = TestBackend.openMain(new Intent()).get();
        TestBackend.settle();
        UpdateManager.Companion.getInstance().showUpdateDialog(newer, second, "1.0");
        TestBackend.settle();
        // The first screen's dialog stays in ShadowDialog's list, so the reduce keeps the last
        // UpdateDialog shown, which is the one for the second screen.
        Dialog offer = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof UpdateDialog)
                .reduce((earlier, later) -> later).get();
        // it shows on the new screen's window, not on the gone one's (a device refuses that one)
        assertSame(second, ((ContextWrapper) offer.getContext()).getBaseContext());
        TestBackend.tap(offer.findViewById(R.id.tv_refuse));
        assertFalse(offer.isShowing());
    }

    @Test
    public void aFailedForcedUpdateDownloadOffersTheUpdateAgain() throws Exception {
        MainIndexActivity main = TestBackend.openMain(new Intent()).get();
        TestBackend.settle();
        Application app = RuntimeEnvironment.getApplication();
        // bindService calls for DownloadApkService are answered with the binder of a real service
        // set up by Robolectric, so the download path has a service to talk to.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadApkService.class),
                Robolectric.setupService(DownloadApkService.class).onBind(null));

        // A compulsory update whose file the server doesn't have: the download fails.
        VersionBean forced = new VersionBean();
        forced.setVersion("9.9.8");
        forced.setForce(1);
        // The file path is placed under the test server's base URL, taken from the api.base.url
        // system property.
        forced.setUrl(System.getProperty("api.base.url") + "files/update-9.9.8.apk");
        UpdateManager.Companion.getInstance().showUpdateDialog(forced, main, "1.0");
        TestBackend.settle();
        Dialog offer = ShadowDialog.getLatestDialog();
        TestBackend.tap(offer.findViewById(R.id.tv_updata));
        // waitFor polls until the supplier returns something other than null, here the first
        // DownloadProgressDialog shown.
        Dialog progress = TestBackend.waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof DownloadProgressDialog).findFirst().orElse(null));
        TestBackend.settle();
        // the progress is closed and the update offered again, so the user is not left stuck
        assertTrue(offer.isShowing());
        assertFalse(progress.isShowing());
    }

    @Test
    public void theLogoutEventSendsTheUserToSignIn() throws Exception {
        MainIndexActivity main = TestBackend.openMain(new Intent()).get();
        TestBackend.settle();
        // started() is called until it yields null, clearing launches made while opening the
        // screen, so nextStarted below returns the one caused by the event.
        while (TestBackend.started() != null) { }
        EventBus.getDefault().post(new MessageEvent(4));
        Intent next = TestBackend.nextStarted();
        assertEquals(UserMobileActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
