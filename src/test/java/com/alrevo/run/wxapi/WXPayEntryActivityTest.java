/*
 * Checks that WXPayEntryActivity stores a WeChat pay response in its static PayState and closes
 * itself: errCode 0 must give pay result 1 and the cancel code -2 must give 0.
 */
package com.alrevo.run.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.mm.opensdk.modelpay.PayResp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {
    @Test
    public void payResponseIsRecordedForTheMall() {
        WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp paid = new PayResp();
        paid.errCode = 0;
        activity.onResp(paid);
        assertEquals(1, WXPayEntryActivity.PayState.getPayResult());
        assertTrue(activity.isFinishing());

        PayResp refused = new PayResp();
        refused.errCode = -2;
        // A fresh activity takes the second response; because PayState is static, its result
        // overwrites the 1 recorded above.
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(refused);
        assertEquals(0, WXPayEntryActivity.PayState.getPayResult());
    }
}
