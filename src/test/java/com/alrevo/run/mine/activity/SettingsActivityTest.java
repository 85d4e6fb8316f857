/*
 * Two flows start from the settings screen of a signed-in user. Logging out goes through a
 * confirmation dialog; afterwards the stored token is empty and the screen is finishing. Binding
 * WeChat follows the intent that settings started into the account screen and taps the WeChat row.
 * A helper from the mobile-number tests then answers the login, and the test polls the backend
 * profile until exactly one provider, "weixin", is bound.
 */
package com.alrevo.run.mine.activity;

import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.api.ServiceGenerator;
import com.alrevo.run.model.User;
import com.alrevo.run.user.UserMobileActivityTest;
import com.alrevo.run.util.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Logging out from the settings clears the session and closes the screen; WeChat is
 * bound to the signed-in account from the account settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Test
    public void logoutClearsTheSession() throws Exception {
        TestBackend.signIn("13900006701");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestBackend.tap(settings.findViewById(R.id.layout_log_out));
        // The latest dialog is the one the logout tap just showed; its second_btn is the button
        // that confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.second_btn).performClick();
        assertEquals("", PreferenceManager.INSTANCE.getUserToken());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void weChatIsBoundFromTheAccountSettings() throws Exception {
        TestBackend.signIn("13924000301");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestBackend.tap(settings.findViewById(R.id.layout_account_set));
        // The account screen is built from the intent that the settings screen started, so it
        // receives whatever extras settings put there.
        ActivityController<AccountSetActivity> account = Robolectric.buildActivity(AccountSetActivity.class, TestBackend.nextStarted()).setup();
        TestBackend.tap(account.get().findViewById(R.id.layout_wechat_set));
        UserMobileActivityTest.weChatAnswers(account, "li0301.1");
        assertEquals("weixin", TestBackend.waitFor(() -> {
            // The profile is fetched fresh on each poll, because the bind finishes asynchronously;
            // null keeps waiting until exactly one provider is listed.
            User.BindProvider[] bound = ServiceGenerator.INSTANCE.getUserService().profile().execute().body().getData().getProviders();
            return bound.length == 1 ? bound[0].getProvider() : null;
        }));
    }
}
