// Stand-in for Xiaomi MiPush: takes the app's log sink (the stand-in has nothing to log).
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    private static LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface l) {
        logger = l;
    }
}
