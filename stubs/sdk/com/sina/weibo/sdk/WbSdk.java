// Stand-in for the Weibo Android SDK 4.x: SDK set-up; it keeps the app's AuthInfo (there is no Weibo
// app or server here, so sign-in and share report cancelled).
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }
}
