/*
 * Before each test, signs in and stores a router whose mall_url points at a fixed address. The
 * tests then open the main screen on the mall tab and read the WebView through Robolectric's
 * shadow: the URL it loaded, the login bridge and the error panel. Both tests start from the
 * fragment openMall finds under its class-name tag.
 */
package com.alrevo.run.ui.discovery;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alrevo.run.MainIndexActivity;
import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.model.Router;
import com.alrevo.run.user.UserMobileActivity;
import com.alrevo.run.util.PreferenceManager;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The mall tab loads the server's mall page with the token; the page's go2Login opens sign-in. */
@RunWith(RobolectricTestRunner.class)
public class WebShareFragmentTest {
    @After
    public void closeMain() {
        TestBackend.closeMain();
    }

    @Before
    public void signedIn() throws Exception {
        TestBackend.signIn("13900000039");
        // mall_url ends in a slash, so the expected URL is just this value with ?token= and the
        // token appended.
        PreferenceManager.INSTANCE.setRouter(new Gson().fromJson("{\"mall_url\":\"https://mall.runapp.example/\"}", Router.class));
    }

    /** The mall tab as the main screen opens it for a web_extra intent. */
    private static WebShareFragment openMall() throws Exception {
        MainIndexActivity main = TestBackend.openMain(new Intent().putExtra("web_extra", "")).get();
        // Lets the fragment attach and load before the lookup; findFragmentByTag gives null if no
        // fragment was added under that tag, and the cast passes null through.
        TestBackend.settle();
        return (WebShareFragment) main.getSupportFragmentManager().findFragmentByTag(WebShareFragment.class.getName());
    }

    @Test
    public void loadsTheMallWithTheTokenAndGo2LoginOpensSignIn() throws Exception {
        WebShareFragment mall = openMall();
        WebView web = mall.getView().findViewById(R.id.web_view);
        assertEquals("https://mall.runapp.example/?token=" + PreferenceManager.INSTANCE.getUserToken(), shadowOf(web).getLastLoadedUrl());

        // Calls started() until it gives null, so only the intent go2Login starts is left to read.
        while (TestBackend.started() != null) { }
        mall.go2Login();
        Intent next = TestBackend.started();
        assertEquals(UserMobileActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The mall's load-error panel shows only after a load error, says a tap reloads, and a tap does. */
    @Test
    public void theLoadErrorPanelShowsOnlyOnAnErrorAndATapReloads() throws Exception {
        WebShareFragment mall = openMall();
        TextView panel = mall.getView().findViewById(R.id.oauth_warning);
        assertEquals(View.GONE, panel.getVisibility());

        WebView web = mall.getView().findViewById(R.id.web_view);
        // Feeds a load error straight to the fragment's WebViewClient, as if the page had failed.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", "https://mall.runapp.example/");
        TestBackend.settle();
        assertEquals("加载失败，点击重新加载", panel.getText().toString());
        // Reload count is taken before the tap so the check is relative: 0 before must become 1
        // after.
        int reloads = shadowOf(web).getReloadInvocations();
        TestBackend.tap(panel);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
    }
}
