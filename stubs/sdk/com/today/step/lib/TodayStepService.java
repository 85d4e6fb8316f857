// Stand-in for TodayStepCounter: a foreground Service that counts today's steps from the step-counter sensor
// (Sensor.TYPE_STEP_COUNTER, steps since boot), keeps each day's total in SharedPreferences and answers through
// the b_2 binder.
package com.today.step.lib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TodayStepService extends Service implements SensorEventListener {

    private static final String CHANNEL = "today_step";
    private static final int NOTIFICATION_ID = 0x57e9;
    private SharedPreferences prefs;
    private SensorManager sensorManager;

    private final b_2.a_2 binder = new b_2.a_2() {
        @Override
        public int a() {
            return todaySteps();
        }

        @Override
        public String a(String date) {
            rollDay();
            String day = date;
            try {
                day = dayFormat().format(dayFormat().parse(date));
            } catch (ParseException | NullPointerException ignored) {
                // kept as given
            }
            JSONArray list = new JSONArray();
            int steps = day.equals(prefs.getString("day", "")) ? prefs.getInt("steps", 0) : prefs.getInt("day_" + day, -1);
            if (steps >= 0) {
                try {
                    list.put(new JSONObject().put("today", day).put("sportDate", day).put("stepNum", steps));
                } catch (JSONException ignored) {
                    // plain values: cannot fail
                }
            }
            return list.toString();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences("today_step", Context.MODE_PRIVATE);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (sensor != null) sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.ic_menu_compass)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setContentText(String.valueOf(todaySteps()));
        startForeground(NOTIFICATION_ID, builder.build());
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        int sinceBoot = (int) event.values[0];
        rollDay();
        int last = prefs.getInt("last", -1);
        // First reading: steps before it are unknown; a smaller reading means the device restarted.
        int delta = last < 0 ? 0 : sinceBoot >= last ? sinceBoot - last : sinceBoot;
        prefs.edit().putInt("steps", prefs.getInt("steps", 0) + delta).putInt("last", sinceBoot).apply();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private int todaySteps() {
        rollDay();
        return prefs.getInt("steps", 0);
    }

    /** At the first use on a new day, files the previous day's total and starts today's at 0. */
    private synchronized void rollDay() {
        String today = dayFormat().format(new Date());
        String day = prefs.getString("day", null);
        if (today.equals(day)) return;
        SharedPreferences.Editor editor = prefs.edit().putString("day", today).putInt("steps", 0);
        if (day != null) editor.putInt("day_" + day, prefs.getInt("steps", 0));
        editor.apply();
    }

    private static SimpleDateFormat dayFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    @Override
    public void onDestroy() {
        if (sensorManager != null) sensorManager.unregisterListener(this);
        super.onDestroy();
    }
}
