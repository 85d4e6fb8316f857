// Stand-in for the Weibo Android SDK 4.x: keeps a Weibo token in the app's shared preferences.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AccessTokenKeeper {
    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        if (token == null) return;
        context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_PRIVATE).edit()
                .putString("uid", token.getUid())
                .putString("access_token", token.getToken())
                .apply();
    }
}
