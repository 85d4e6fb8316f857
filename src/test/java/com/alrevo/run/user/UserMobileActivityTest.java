package com.alrevo.run.user;

import android.content.Intent;
import android.widget.EditText;

import com.alrevo.run.MainIndexActivity;
import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.util.PreferenceManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 1 and 2: sign in with phone number and SMS code against the backend replacement, or ask WeChat. */
@RunWith(RobolectricTestRunner.class)
public class UserMobileActivityTest {
    @Before
    public void backend() throws Exception {
        TestBackend.start();
    }

    private UserMobileActivity askCode(String phone) {
        UserMobileActivity screen = Robolectric.buildActivity(UserMobileActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.text_phone)).setText(phone);
        screen.findViewById(R.id.btn_login_code).performClick();
        return screen;
    }

    @Test
    public void theLoggedCodeSignsInAndOpensTheMainScreen() throws Exception {
        UserMobileActivity screen = askCode("13900000001");
        ((EditText) screen.findViewById(R.id.text_code)).setText(TestBackend.smsCode("13900000001"));
        screen.findViewById(R.id.sign_in_button).performClick();
        Intent next = TestBackend.nextStarted();
        assertEquals(MainIndexActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(PreferenceManager.INSTANCE.getUserToken().isEmpty());
        assertEquals("13900000001", PreferenceManager.INSTANCE.getUser().getPhone());
    }

    @Test
    public void aWrongCodeOrAShortPhoneLeavesTheUserSignedOut() throws Exception {
        UserMobileActivity screen = askCode("13900000002");
        String code = TestBackend.smsCode("13900000002");
        ((EditText) screen.findViewById(R.id.text_code)).setText(code.equals("000000") ? "111111" : "000000");
        screen.findViewById(R.id.sign_in_button).performClick();
        TestBackend.settle();
        assertNull(TestBackend.started());
        assertTrue(PreferenceManager.INSTANCE.getUserToken().isEmpty());

        ((EditText) screen.findViewById(R.id.text_phone)).setText("1390000");
        assertFalse(screen.findViewById(R.id.btn_login_code).isEnabled());
    }

    @Test
    public void theWeChatButtonShowsAndAsksWeChatToSignIn() {
        UserMobileActivity screen = Robolectric.buildActivity(UserMobileActivity.class).setup().get();
        List<BaseReq> sent = new ArrayList<>();
        screen.setIwxapi((IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (wechat, call, args) -> "sendReq".equals(call.getName()) && sent.add((BaseReq) args[0])));
        TestBackend.tap(screen.findViewById(R.id.wechat_login_btn));
        assertEquals("snsapi_userinfo", ((SendAuth.Req) sent.get(0)).scope);
    }
}
