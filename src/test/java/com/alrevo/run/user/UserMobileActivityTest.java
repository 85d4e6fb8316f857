package com.alrevo.run.user;

import android.content.Intent;
import android.widget.EditText;

import com.alrevo.run.MainIndexActivity;
import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.util.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 1: sign in with phone number and SMS code against the backend replacement. */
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
}
