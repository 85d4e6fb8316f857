// Stand-in for the Weibo Android SDK 4.x: receives the result of a Weibo share.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
