/*
 * Keeps one app-wide navigator that opens the running-related screens from any context.
 * getInstance creates it on the first call and keeps that first context, while setActivity
 * records, through a weak reference, the screen that openRunningActivity should close. Both open
 * methods add FLAG_ACTIVITY_NEW_TASK, so the stored context need not be an Activity.
 */
package com.alrevo.run.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alrevo.run.running.HooliganActivity;
import com.alrevo.run.running.RunningActivity;

import java.lang.ref.WeakReference;

public class AppNavigator {
    private static AppNavigator instance;
    private Context context;
    private WeakReference<Activity> activityRef;
    private AppNavigator(Context context) {
        this.context=context;
    }

    /**
     * Only the context passed on the first call is stored; the context argument of every later
     * call is ignored.
     */
    public static AppNavigator getInstance(Context context) {
        if (instance==null){
            instance= new AppNavigator(context);
        }
        return instance;
    }

    /**
     * Held weakly so this long-lived singleton does not keep a destroyed screen in memory; get()
     * returns null once it has been collected.
     */
    public void setActivity(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public void openHooliganActivity() {
        Intent intent = new Intent(context, HooliganActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    public void openRunningActivity(){
        // Closes the screen recorded by setActivity, if it is still reachable, before starting
        // RunningActivity; without a prior setActivity call nothing is closed.
        if (activityRef!=null){
            Activity activity= activityRef.get();
            if (activity!=null){
                activity.finish();
            }
        }
        Intent intent = new Intent(context, RunningActivity.class);
        // CLEAR_TOP makes an existing RunningActivity in the task come to the front, with the
        // activities above it removed, rather than stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
