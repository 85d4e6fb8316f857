// Stand-in for Tencent MTA analytics: start-up is a no-op (no analytics server here).
package com.tencent.stat;

import android.content.Context;

public class StatService {
    public static boolean startStatService(Context context, String appKey, String sdkVersion) throws MtaSDkException {
        return false;
    }
}
