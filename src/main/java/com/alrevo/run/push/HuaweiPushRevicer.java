/*
 * Receiver for Huawei push events whose token callback has an empty body, so delivered tokens are
 * not kept.
 */
package com.alrevo.run.push;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;

public class HuaweiPushRevicer extends PushReceiver {

    @Override
    public void onToken(Context context, String token, Bundle extras) {
    }

}
