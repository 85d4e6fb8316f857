package com.alrevo.run.iot;

import android.widget.TextView;

import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.api.ServiceGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The earn-money screen shows the shoe money info the backend answers (no shoe yet: bind offer); its total opens the detail. */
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
        // The total opens the earnings detail.
        TestBackend.tap(screen.findViewById(R.id.tv_run_earn_money));
        assertEquals(IotMoneyMakingDetailActivity.class.getName(), TestBackend.nextStarted().getComponent().getClassName());
    }

    /** A run with the bound shoe earns by its km; the screen shows today's km and the total the backend keeps. */
    @Test
    public void aShoeRunEarnsByItsKm() throws Exception {
        TestBackend.signIn("13900007102");
        ServiceGenerator.INSTANCE.getIoTShoesService().bindDevice("C0:11:22:71:02:01", "示例智能跑鞋", 2, 7, 0).execute();
        ServiceGenerator.INSTANCE.getRunToolsService().saveRunRecord(5f, 1800, 360, 300, System.currentTimeMillis() - 60_000L,
                "[]", 0, 300, 360, "[]", "s", "[]", "C0:11:22:71:02:01", "", "").execute();
        IotMoneyMakingActivity screen = Robolectric.buildActivity(IotMoneyMakingActivity.class).setup().get();
        TestBackend.waitFor(() -> "去跑步".contentEquals(((TextView) screen.findViewById(R.id.tv_bind_run)).getText()) ? true : null);
        assertEquals("5.0KM", ((TextView) screen.findViewById(R.id.tv_run_kilometer)).getText().toString());
        assertEquals("0.5", ((TextView) screen.findViewById(R.id.tv_run_money)).getText().toString());
        assertEquals("累计金额  0.50元", ((TextView) screen.findViewById(R.id.tv_run_earn_money)).getText().toString());
    }
}
