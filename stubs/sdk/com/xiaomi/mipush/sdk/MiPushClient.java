// Stand-in for Xiaomi MiPush: registration is a no-op, as there is no push service here.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
    }
}
