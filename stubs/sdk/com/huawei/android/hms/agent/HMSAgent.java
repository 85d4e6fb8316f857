// Stand-in for Huawei HMS Agent: there are no Huawei Mobile Services here, so connecting and token
// requests report "not connected" (a non-zero code, on the main looper).
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public class HMSAgent {
    /** Result code: HMS is not connected. */
    public static final int NOT_CONNECTED = -1005;

    public static boolean init(Application app) {
        return true;
    }

    public static void connect(Activity activity, final ConnectHandler handler) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onConnect(NOT_CONNECTED);
            }
        });
    }

    public static class Push {
        public static void getToken(final GetTokenHandler handler) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    handler.onResult(NOT_CONNECTED);
                }
            });
        }
    }
}
