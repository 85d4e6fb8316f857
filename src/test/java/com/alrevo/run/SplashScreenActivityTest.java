/*
 * Starts the splash screen against the test backend and checks where it sends the user. The first
 * launch stores the server config and opens the guide with push extras passed on, and a later
 * launch opens the main screen. A signed-in launch keeps the landing page and the new skin, which
 * then shows on the main screen's tabs. A push tap without extras restarts the splash with
 * CLEAR_TOP, and a splash shown again after the background only closes.
 */
package com.alrevo.run;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.RadioButton;

import com.alrevo.run.util.PreferenceManager;
import com.alrevo.run.util.ThemeLoader;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** At the launcher: server config, landing page and skin, guide on first start, push extras handed on. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    @Before
    public void backend() throws Exception {
        TestBackend.start();
    }

    @After
    public void closeMain() {
        TestBackend.closeMain();
        // Clears the loaded flag so a later test's wait on the theme is not satisfied by this
        // test's load.
        ThemeLoader.Companion.getTheme().resetLoaded();
    }

    @Test
    public void fetchesServerConfigThenGuideOnFirstStartAndMainScreenAfter() throws Exception {
        Intent push = new Intent().putExtra("from_push", true).putExtra("to_act", "msg_run");
        // to_act is carried by the push intent so the test can check it reaches the guide screen.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, push).setup().get();
        Intent next = TestBackend.nextStarted();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("msg_run", next.getStringExtra("to_act"));
        assertEquals("https://mall.runapp.example/", PreferenceManager.INSTANCE.getRouter().getMall_url());
        assertTrue(splash.isFinishing());

        // The guide was already shown once, so this second launch goes straight to the main
        // screen.
        SplashScreenActivity again = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent second = TestBackend.nextStarted();
        assertEquals(MainIndexActivity.class.getName(), second.getComponent().getClassName());
    }

    @Test
    public void theLandingPageIsKeptAndTheNewSkinDressesTheMainScreen() throws Exception {
        TestBackend.signIn("13900001101");
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // The started intent is read and dropped; this test only needs the stored landing page and
        // skin.
        TestBackend.nextStarted();
        assertEquals("每一公里都算数", PreferenceManager.INSTANCE.getLanding().getTitle());
        // A theme load left running by an earlier test can also set the loaded flag: the new skin is waited for too.
        TestBackend.waitFor(() -> ThemeLoader.Companion.getTheme().isLoaded() && "1".equals(PreferenceManager.INSTANCE.getSkin().getVer()) ? true : null);
        assertEquals("1", PreferenceManager.INSTANCE.getSkin().getVer());

        MainIndexActivity main = TestBackend.openMain(new Intent()).get();
        // Index 1 of the relative compound drawables is the top drawable, the tab's icon from the
        // skin.
        Drawable tab = ((RadioButton) main.findViewById(R.id.rb_fujin)).getCompoundDrawablesRelative()[1];
        assertEquals(32, tab.getIntrinsicWidth());
    }

    @Test
    public void aPushTapWithoutExtrasOpensTheSplashOverACleanTask() {
        UMessage tap = new UMessage();
        // With extras set to null, the click handler has no push data and falls back to opening
        // the splash.
        tap.extra = null;
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).getNotificationClickHandler()
                .dealWithCustomAction(RuntimeEnvironment.getApplication(), tap);
        Intent splash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void reShownAfterTheBackgroundItOnlyCloses() {
        // The extra key is taken from SplashScreenActivity.isLoggedIn(); set to true, it marks a
        // splash shown again after the background.
        Intent back = new Intent().putExtra(SplashScreenActivity.isLoggedIn(), true);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, back).setup().get();
        assertTrue(splash.isFinishing());
        // The splash only finishes and starts no other activity.
        assertNull(TestBackend.started());
    }
}
