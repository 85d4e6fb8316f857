// Stand-in for the Weibo Android SDK 4.x: Weibo share. There is no Weibo app here, so a share reports
// cancelled: on the main looper to the activity if it is the WbShareCallback, otherwise to the
// callback the activity next passes to doResultIntent.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    private final Activity activity;
    private boolean pending;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        pending = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (pending && activity instanceof WbShareCallback) {
                    pending = false;
                    ((WbShareCallback) activity).onWbShareCancel();
                }
            }
        });
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (pending && callback != null) {
            pending = false;
            callback.onWbShareCancel();
        }
    }
}
