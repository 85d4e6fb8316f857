/*
 * Bound service that watches screen and call state during a run and decides what to show when the
 * screen turns off or on. A client binds, gets the instance through LocalBinder, calls
 * startMonitor to create a PhoneStateMonitor wired to callListener, and may set the state passed
 * to LockScreenActivity with setLockState. On each screen event nothing happens during a call;
 * otherwise the lock-screen preference chooses between launching LockScreenActivity after 500 ms
 * and navigating through AppNavigator. Unbinding stops the monitor.
 */
package com.alrevo.run.running;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.alrevo.run.base.app.BaseApplication;
import com.alrevo.run.util.AppNavigator;
import com.alrevo.run.util.PhoneStateMonitor;
import com.alrevo.run.util.PreferenceManager;

public class LockScreenService extends Service {

    private int counter = 0;
    private PhoneStateMonitor phoneMonitor;
    //屏幕唤醒
    private PowerManager.WakeLock wakeLock;



    private PhoneStateMonitor.PhoneStateCallback callListener = new PhoneStateMonitor.PhoneStateCallback() {
        //锁屏后的操作
        @Override
        public void onScreenOff() {
            // During a ringing or off-hook call the event is ignored and nothing is launched.
            if (isPhoneBusy()) {

            } else if (!PreferenceManager.INSTANCE.isLockScreen()) {
                 AppNavigator.getInstance(BaseApplication.Companion.getCurrentActivity()).openRunningActivity();
             } else {

                final Intent intent = new Intent(LockScreenService.this, LockScreenActivity.class);
                // lockState defaults to 1, which LockScreenActivity labels as running.
                intent.putExtra("state",lockState);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                Handler mHandler = new Handler();
                // The launch is deferred 500 ms on a Handler bound to the thread running this
                // callback, so that thread must have a Looper.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(intent);
                        if (PreferenceManager.INSTANCE.isKeepScreenOn()) {
                            // Acquiring with ACQUIRE_CAUSES_WAKEUP and releasing at once turns the
                            // screen on briefly so the lock screen becomes visible, and no lock is
                            // held afterwards.
                            acquireWakeLock();
                            releaseWakeLock();
                        }
                    }
                }, 500);
            }
        }

        @Override
        public void onScreenOn() {
            if (isPhoneBusy()) {

            } else if (PreferenceManager.INSTANCE.isLockScreen()) {
                final Intent intent = new Intent(LockScreenService.this, LockScreenActivity.class);
                intent.putExtra("state",lockState);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(intent);
                        if (PreferenceManager.INSTANCE.isKeepScreenOn()) {
                            acquireWakeLock();
                            releaseWakeLock();
                        }
                    }
                }, 500);
            } else {
                 // With the lock-screen preference off, turning the screen on opens the screen
                 // reached through openHooliganActivity instead.
                 AppNavigator.getInstance(BaseApplication.Companion.getCurrentActivity()).openHooliganActivity();
            }
        }

        @Override
        public void onUserPresent() {
        }
    };

    private LocalBinder binder = new LocalBinder();
    private int lockState = 1;

    @Override
    public int onStartCommand(Intent intent, int flag, int startId){

        Log.d("onstatrcommand","开启锁屏服务");

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        Log.d("onstatrcommand","开启广播");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // phoneMonitor exists only after startMonitor, so a client must call it before unbinding;
        // returning false means onRebind is not called on a later bind.
        phoneMonitor.stop();
        return false;
    }

    public void startMonitor(){
        phoneMonitor = new PhoneStateMonitor(this);
        phoneMonitor.listen(callListener);
    }

    //返回服务实例的Binder
    public class LocalBinder extends Binder {
        public LockScreenService getService(){
            return LockScreenService.this;
        }
    }

    public void setLockState(int state){
        this.lockState = state;
    }

    /**
     * @Description 电源管理，获取wakeLock唤醒屏幕
     */
    private void acquireWakeLock() {
        // Only one wake lock exists at a time; a non-null one means it is still held.
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "target");
            if (wakeLock != null)
                wakeLock.acquire();
        }
    }

    /**
     * @Description 释放wakeLock
     */
    private void releaseWakeLock() {
        // Nulling after release lets the next acquireWakeLock create a fresh lock.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }


    public boolean isPhoneBusy() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Busy means off-hook or ringing; an idle call state returns false.
        if (TelephonyManager.CALL_STATE_OFFHOOK == tm.getCallState() || TelephonyManager.CALL_STATE_RINGING == tm.getCallState()) {
            return true;
        }
        return false;
    }
}
