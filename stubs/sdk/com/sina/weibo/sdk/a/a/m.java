// Stand-in for the Weibo Android SDK 3.x share API (obfuscated names as the app calls them): makes the
// share API object for an app key.
package com.sina.weibo.sdk.a.a;

import android.content.Context;

public class m {
    public static f a(Context context, String appKey) {
        return new f();
    }
}
