package com.alrevo.run;

import android.content.Intent;
import android.webkit.WebView;

import com.alrevo.run.util.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 73 (a web page in the app) and job 7's session rules, which every such screen applies. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    @Before
    public void backend() throws Exception {
        TestBackend.start();
    }

    @Test
    public void opensTheGivenPageUnderItsTitle() throws Exception {
        TestBackend.signIn("13900000021");
        Intent page = new Intent().putExtra("web_title", "About").putExtra("url_data", "https://help.runapp.example/about");
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        WebView web = screen.findViewById(R.id.webView);
        assertEquals("https://help.runapp.example/about", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void anExpiredSessionIsClearedAndLogoutClearsIt() throws Exception {
        PreferenceManager.INSTANCE.setUserToken("expired");
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        screen.fetchProfile(user -> kotlin.Unit.INSTANCE);
        Intent next = TestBackend.nextStarted();
        assertEquals(MainIndexActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("check_user", false));
        assertEquals("", PreferenceManager.INSTANCE.getUserToken());

        TestBackend.signIn("13900000022");
        WebViewActivity other = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        other.logout();
        assertEquals("", PreferenceManager.INSTANCE.getUserToken());
        assertTrue(other.isFinishing());
    }
}
