// Stand-in for the Weibo Android SDK 4.x: a Weibo sign-in token (never issued here: sign-in reports
// cancelled).
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private final String uid, token;

    public Oauth2AccessToken(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
