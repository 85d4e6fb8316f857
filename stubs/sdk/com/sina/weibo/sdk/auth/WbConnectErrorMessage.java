// Stand-in for the Weibo Android SDK 4.x: a failed Weibo sign-in (the stand-in reports cancel, never this).
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage {
    public final String errorCode, errorMessage;

    public WbConnectErrorMessage(String errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
