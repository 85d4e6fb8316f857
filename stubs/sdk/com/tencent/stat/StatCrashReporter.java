// Stand-in for Tencent MTA analytics: the crash reporter switch; it is kept only (no reports are sent).
package com.tencent.stat;

import android.content.Context;

public class StatCrashReporter {
    private static final StatCrashReporter instance = new StatCrashReporter();
    private boolean javaCrashHandler;

    public static StatCrashReporter getStatCrashReporter(Context context) {
        return instance;
    }

    public void setJavaCrashHandlerStatus(boolean enabled) {
        javaCrashHandler = enabled;
    }
}
