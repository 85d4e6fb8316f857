package com.alrevo.run.iot;

import android.widget.TextView;

import com.alrevo.run.R;
import com.alrevo.run.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Job 71: the earn-money screen shows the shoe money info the backend answers (no shoe yet: bind offer). */
@RunWith(RobolectricTestRunner.class)
public class IotMoneyMakingActivityTest {
    @Test
    public void moneyInfoIsShown() throws Exception {
        TestBackend.signIn("13900007101");
        IotMoneyMakingActivity screen = Robolectric.buildActivity(IotMoneyMakingActivity.class).setup().get();
        TestBackend.waitFor(() -> {
            CharSequence text = ((TextView) screen.findViewById(R.id.tv_bind_run)).getText();
            return text.length() > 0 ? text : null;
        });
        // No shoe bound yet: the screen offers binding one.
        assertEquals("绑定跑鞋", ((TextView) screen.findViewById(R.id.tv_bind_run)).getText().toString());
    }
}
