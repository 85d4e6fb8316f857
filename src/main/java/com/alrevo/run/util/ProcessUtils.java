/*
 * Tells whether a process with an exact given name appears in ActivityManager's list of running
 * app processes.
 */
package com.alrevo.run.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessUtils {

    /**
     * 判断指定进程是否在运行
     */
    public static boolean isProcessRunning(Context context,String processname) {
        boolean isRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> lists = am.getRunningAppProcesses();
        // The name must match exactly, and the loop stops at the first match.
        for (ActivityManager.RunningAppProcessInfo appProcess : lists) {
            if (processname.equals(appProcess.processName)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
}
