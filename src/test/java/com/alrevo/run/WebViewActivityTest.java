/*
 * Opens WebViewActivity with different intent extras against the shared test backend: a plain
 * page, a page marked for sharing, and a screen with no extras under a stale token. Each test
 * signs in or sets a token first, because what the screen does depends on the stored token.
 */
package com.alrevo.run;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import com.alrevo.run.util.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A web page in the app, shared when opened to be, and the session rules that every such screen applies. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * Calling this before every test costs nothing after the first, because TestBackend.start
     * creates the server only once per JVM.
     */
    @Before
    public void backend() throws Exception {
        TestBackend.start();
    }

    @Test
    public void opensTheGivenPageUnderItsTitle() throws Exception {
        TestBackend.signIn("13900000021");
        // There is no is_share extra, so the toolbar must offer no share item, and findItem below
        // returns null.
        Intent page = new Intent().putExtra("web_title", "About").putExtra("url_data", "https://help.runapp.example/about");
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        WebView web = screen.findViewById(R.id.webView);
        assertEquals("https://help.runapp.example/about", shadowOf(web).getLastLoadedUrl());
        // Settling first lets any pending menu rebuild finish before the menu is inspected.
        TestBackend.settle();
        assertNull(((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_share));
    }

    @Test
    public void aPageToShareOffersTheShareMenu() throws Exception {
        TestBackend.signIn("13900000023");
        // A 60x60 PNG in the app's cache directory is passed as the cover_item path that the share
        // loads.
        File cover = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent page = new Intent().putExtra("web_title", "Spring 10K").putExtra("url_data", "https://events.runapp.example/10k")
                .putExtra("share_title", "Run the Spring 10K").putExtra("abstract_content", "Sign-up is open").putExtra("cover_item", cover.getPath())
                .putExtra("is_share", true);
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        TestBackend.settle();
        // performIdentifierAction returns true only when the share item exists and its action was
        // handled.
        assertTrue(((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_share, 0));
        // Runs queued main-looper work so the share dialog exists before getLatestDialog is asked
        // for it.
        shadowOf(Looper.getMainLooper()).idle();
        TestBackend.tap(ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat));
        // the share goes out once the cover is loaded; the WeChat SDK finds no WeChat here
        assertEquals("你还没有安装微信！", TestBackend.waitFor(ShadowToast::getTextOfLatestToast));
    }

    @Test
    public void anExpiredSessionIsClearedAndLogoutClearsIt() throws Exception {
        // No sign-in here: the backend rejects this token, so the profile request fails the way an
        // expired session does.
        PreferenceManager.INSTANCE.setUserToken("expired");
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        screen.fetchProfile(user -> kotlin.Unit.INSTANCE);
        // The screen reacts by starting MainIndexActivity with check_user set to true and emptying
        // the stored token.
        Intent next = TestBackend.nextStarted();
        assertEquals(MainIndexActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("check_user", false));
        assertEquals("", PreferenceManager.INSTANCE.getUserToken());

        TestBackend.signIn("13900000022");
        WebViewActivity other = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        // logout on a signed-in screen also empties the token, and it finishes the activity.
        other.logout();
        assertEquals("", PreferenceManager.INSTANCE.getUserToken());
        assertTrue(other.isFinishing());
    }
}
