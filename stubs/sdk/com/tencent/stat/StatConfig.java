// Stand-in for Tencent MTA analytics: settings; nothing is collected or sent here.
package com.tencent.stat;

public class StatConfig {
    private static boolean debug;

    public static void setDebugEnable(boolean enable) {
        debug = enable;
    }
}
