/*
 * Starts TestBackend before each test and signs in through the screens: askCode opens
 * UserMobileActivity, types a phone and requests a code, and the tests then type the code
 * TestBackend.smsCode gives for that phone. weChatAnswers plays WeChat's side of a sign-in by
 * pausing the asking screen, handing a code to WXEntryActivity and resuming it;
 * PersonalActivityTest reuses it for binding. Results are read from PreferenceManager, from the
 * next started intent and from the profile endpoint.
 */
package com.alrevo.run.user;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alrevo.run.MainIndexActivity;
import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.api.ServiceGenerator;
import com.alrevo.run.mine.activity.AccountSetActivity;
import com.alrevo.run.mine.activity.PersonalWalletActivity;
import com.alrevo.run.model.User;
import com.alrevo.run.util.PreferenceManager;
import com.alrevo.run.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Sign in with phone number and SMS code against the backend replacement, or with
 * WeChat; a first sign-in takes an inviter's code.
 */
@RunWith(RobolectricTestRunner.class)
public class UserMobileActivityTest {
    @Before
    public void backend() throws Exception {
        TestBackend.start();
    }

    /**
     * Returns the screen with the code already requested, so callers only type the code and tap
     * sign in.
     */
    private UserMobileActivity askCode(String phone) {
        UserMobileActivity screen = Robolectric.buildActivity(UserMobileActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.text_phone)).setText(phone);
        TestBackend.tap(screen.findViewById(R.id.btn_login_code));
        return screen;
    }

    @Test
    public void theLoggedCodeSignsInAndOpensTheMainScreen() throws Exception {
        UserMobileActivity screen = askCode("13900000001");
        ((EditText) screen.findViewById(R.id.text_code)).setText(TestBackend.smsCode("13900000001"));
        TestBackend.tap(screen.findViewById(R.id.sign_in_button));
        Intent next = TestBackend.nextStarted();
        assertEquals(MainIndexActivity.class.getName(), next.getComponent().getClassName());
        // Token and stored user are only expected after a successful sign-in.
        assertFalse(PreferenceManager.INSTANCE.getUserToken().isEmpty());
        assertEquals("13900000001", PreferenceManager.INSTANCE.getUser().getPhone());
    }

    @Test
    public void aWrongCodeOrAShortPhoneLeavesTheUserSignedOut() throws Exception {
        UserMobileActivity screen = askCode("13900000002");
        String code = TestBackend.smsCode("13900000002");
        ((EditText) screen.findViewById(R.id.text_code)).setText(code.equals("000000") ? "111111" : "000000");
        TestBackend.tap(screen.findViewById(R.id.sign_in_button));
        // Lets the refusal arrive and the toast show before it is read.
        TestBackend.settle();
        // the backend's refusal is shown as it says it
        assertEquals("验证码错误", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // A refused code starts no screen and keeps no token.
        assertNull(TestBackend.started());
        assertTrue(PreferenceManager.INSTANCE.getUserToken().isEmpty());

        ((EditText) screen.findViewById(R.id.text_phone)).setText("1390000");
        assertFalse(screen.findViewById(R.id.btn_login_code).isEnabled());
    }

    /**
     * WeChat's answer to a sign-in request, as WeChat gives it: WXEntryActivity gets the code while
     * the asking screen is paused, and the screen takes it when it resumes.
     */
    public static void weChatAnswers(ActivityController<?> asking, String code) {
        // Pausing first makes the code arrive while the screen is paused, as with the real app
        // switch; resuming then lets the screen take it.
        asking.pause();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        asking.resume();
        // WXEntryActivity hands the code to every screen that may have asked; the others keep it.
        UserMobileActivity.Companion.setToken(null);
        AccountSetActivity.Companion.setAuthCode("");
        BindWXActivity.Companion.setWxCode("");
        PersonalEditorActivity.Companion.setWeixinCode("");
        PersonalWalletActivity.Companion.setAuthCode("");
    }

    @Test
    public void aNewWeChatAccountIsBoundByAPhoneSignInAndThenSignsStraightIn() throws Exception {
        // Kept as a controller so weChatAnswers can pause and resume this same screen.
        ActivityController<UserMobileActivity> first = Robolectric.buildActivity(UserMobileActivity.class).setup();
        UserMobileActivity screen = first.get();
        TestBackend.tap(screen.findViewById(R.id.wechat_login_btn));
        weChatAnswers(first, "li0201.1");
        // The sign-in button's label changing is the sign that the screen now asks for a phone to
        // bind to the WeChat sign-in.
        TestBackend.waitFor(() -> "完成".contentEquals(((Button) screen.findViewById(R.id.sign_in_button)).getText()) ? true : null);
        ((EditText) screen.findViewById(R.id.text_phone)).setText("13924000201");
        TestBackend.tap(screen.findViewById(R.id.btn_login_code));
        ((EditText) screen.findViewById(R.id.text_code)).setText(TestBackend.smsCode("13924000201"));
        TestBackend.tap(screen.findViewById(R.id.sign_in_button));
        TestBackend.nextStarted();
        // Kept to compare against the user the second WeChat sign-in gives.
        String id = PreferenceManager.INSTANCE.getUser().getId();

        // An empty token signs the runner out, so the next WeChat answer must sign in on its own.
        PreferenceManager.INSTANCE.setUserToken("");
        // Another code on a fresh screen must reach the main screen as the account bound above,
        // with its phone.
        weChatAnswers(Robolectric.buildActivity(UserMobileActivity.class).setup(), "li0201.2");
        assertEquals(MainIndexActivity.class.getName(), TestBackend.nextStarted().getComponent().getClassName());
        assertEquals(id, PreferenceManager.INSTANCE.getUser().getId());
        assertEquals("13924000201", PreferenceManager.INSTANCE.getUser().getPhone());
    }

    @Test
    public void aFirstSignInTakesTheInvitersCode() throws Exception {
        // The inviter signs in first so an invite code exists before the new runner's sign-in.
        User inviter = TestBackend.signIn("13924000601");
        UserMobileActivity screen = askCode("13924000602");
        ((EditText) screen.findViewById(R.id.text_code)).setText(TestBackend.smsCode("13924000602"));
        TestBackend.tap(screen.findViewById(R.id.sign_in_button));
        TestBackend.nextStarted();
        // login_times of 0 marks this as a first sign-in.
        assertEquals(0, PreferenceManager.INSTANCE.getUser().getLogin_times());

        UserInviteCodeActivity invite = Robolectric.buildActivity(UserInviteCodeActivity.class).setup().get();
        // For a first sign-in the invite screen must stay open rather than finish at once.
        assertFalse(invite.isFinishing());
        ((EditText) invite.findViewById(R.id.et_invite_code)).setText(inviter.getInvite_code());
        TestBackend.tap(invite.findViewById(R.id.btn_yes_invite_code));
        // Inverted ternary: null while need_show_invite is still true, true once it turns false.
        TestBackend.waitFor(() -> ServiceGenerator.INSTANCE.getUserService().profile().execute().body().getData()
                .getInvite_info().getNeed_show_invite() ? null : true);
    }

    @Test
    public void theWeChatButtonShowsAndAsksWeChatToSignIn() {
        UserMobileActivity screen = Robolectric.buildActivity(UserMobileActivity.class).setup().get();
        List<BaseReq> sent = new ArrayList<>();
        // Replaces WeChat's API with a proxy: sendReq calls are added to sent and answered true,
        // and every other call gets false.
        screen.setIwxapi((IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (wechat, call, args) -> "sendReq".equals(call.getName()) && sent.add((BaseReq) args[0])));
        TestBackend.tap(screen.findViewById(R.id.wechat_login_btn));
        // The first request sent must be a SendAuth.Req asking for the snsapi_userinfo scope.
        assertEquals("snsapi_userinfo", ((SendAuth.Req) sent.get(0)).scope);
    }
}
