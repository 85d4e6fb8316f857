/*
 * Full-screen activity shown over the keyguard during a run: it reads the current track row from
 * TracksProvider and shows distance, pace, duration and estimated calories, plus the clock and
 * date. onCreate binds views, reads the run state from the launching intent, applies the themed
 * background and, if enabled, a kept-on dimmed screen. onResume registers a ContentObserver on the
 * track URI, so each provider change re-runs refreshData. Sliding left finishes the activity, and
 * onDestroy always launches RunningActivity before recycling the background bitmap.
 */
package com.alrevo.run.running;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alrevo.run.R;
import com.alrevo.run.model.User;
import com.alrevo.run.provider.TracksProvider;
import com.alrevo.run.util.CommonUtils;
import com.alrevo.run.util.DateUtils;
import com.alrevo.run.util.PreferenceManager;
import com.alrevo.run.util.ThemeLoader;
import com.alrevo.run.widget.SildingFinishLayout;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

public class LockScreenActivity extends Activity {

    /**
     * 根布局
     */
    SildingFinishLayout slidingLayout;

    private TextView timeView;
    private TextView infoView;
    private TextView kilometerView;
    private TextView paceView;
    private TextView durationView;
    private TextView stateView;
    private TextView calorieView;
    private Bitmap backgroundBitmap; //背景图

    private ThemeLoader themeManager;


    /**
     * Run state taken from the launching intent's "state" extra; values 0 to 3 select a label in
     * applyIntentState.
     */
    private int runState = 0;


    /**
     * The Handler is created on the main thread when the activity is constructed, so onChange and
     * refreshData run on the UI thread and may write views directly.
     */
    private ContentObserver trackObserver = new ContentObserver(new Handler()){
        @Override
        public void onChange(boolean selfChange , Uri uri){
            refreshData();
            super.onChange(selfChange,uri);
        }
    };



    static public Handler uiHandler = new Handler();
    private boolean pendingFlag = false;

    /**
     * Last values read from the track row; they keep their previous values when a query finds no
     * row.
     */
    private float avgSpeed = 0;
    private long duration = 0;
    private double distance = 0;
    private long startTime = 0;
    /**
     * Loaded in applyIntentState; while null, refreshData leaves the calorie view untouched.
     */
    private User user = null;

    //重写了返回点击事件
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置全屏
        Log.e("dev", "comme");
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Lets this window appear over the lock screen and dismiss a non-secure keyguard, which is
        // what lets run data show while the phone is locked.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        setContentView(R.layout.activity_lockscreen);

        // Views must be bound before applyIntentState, which writes into stateView.
        bindViews();
        setSlidingListener();

        applyIntentState();

        themeManager = ThemeLoader.Companion.getTheme();
        // Only a loaded theme supplies a background; otherwise the layout's own background stays.
        if(themeManager.isLoaded()){

            // The header background's run-state value is decoded into a bitmap kept in
            // backgroundBitmap so onDestroy can recycle it.
            backgroundBitmap = themeManager.loadBitmap(themeManager.getTheme().getRunConfig().getHeadBg().getRunStatusvalue());
            Drawable drawable = new BitmapDrawable(backgroundBitmap);
            slidingLayout.setBackgroundDrawable(drawable);

        }


        //设置自动锁屏
        setAutoLock(false);

        // With keep-screen-on enabled the screen stays lit but the window brightness is forced to
        // 0, the darkest override.
        if(PreferenceManager.INSTANCE.isKeepScreenOn()){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            setScreenBrightness(0);
        }

    }

    //根据传过来的状态显示不同的文字
    private void applyIntentState(){
        runState = getIntent().getIntExtra("state",0);
        // A missing extra gives 0; a value outside 0..3 matches no case and leaves the layout's
        // text in place.
        switch(runState){
            case 0:
                stateView.setText("还未开跑");
                break;
            case 1:
                stateView.setText("跑步中");
                break;
            case 2:
                stateView.setText("暂停中");
                break;
            case 3:
                stateView.setText("");
                break;
        }
        user = PreferenceManager.INSTANCE.getUser();


    }

    //缓存布局
    private void bindViews(){
        slidingLayout = (SildingFinishLayout) findViewById(R.id.sfl);
        // Only a left slide triggers the finish listener; right slides are ignored.
        slidingLayout.setEnableLeftSildeEvent(true);
        slidingLayout.setEnableRightSildeEvent(false);
        timeView = (TextView) findViewById(R.id.tv_data_time);
        calorieView = (TextView) findViewById(R.id.tv_calorie);
        durationView = (TextView) findViewById(R.id.tv_duration);
        infoView = (TextView) findViewById(R.id.lock_info_view);
        paceView = (TextView) findViewById(R.id.tv_pace);
        kilometerView = (TextView) findViewById(R.id.tv_killmitor);
        stateView = (TextView) findViewById(R.id.tv_state);

    }
    //滑动事件监听
    public void setSlidingListener() {
        slidingLayout.setOnSildingFinishListener(new SlidingFinishAction());
    }

    // 滑动结束监听
    private final class SlidingFinishAction implements SildingFinishLayout.SildingFinishListener {
        @Override
        public void onSlidingFinish() {
            finish();
            // Passing 0, 0 removes the exit animation so the lock screen disappears at once.
            overridePendingTransition(0, 0);
        }
    }

    //刷新数据
    private void refreshData() {
        // The clock is refreshed first so it updates even when no track is active.
        refreshTimeView();

        // A stored track id of -1 means no track, so the run fields keep their last text.
        if (PreferenceManager.INSTANCE.getTrackId() == -1) {
            return;
        }

        String[] projection = {"_id", "distance", "duration", "avgspeed", "start_time"};
        String selection = "_id = ?";
        String[] selectionArgs = {"" + PreferenceManager.INSTANCE.getTrackId()};

        // The track id is both appended to the track URI and passed as the _id selection argument.
        Cursor c = getContentResolver().query(ContentUris.appendId(TracksProvider.Companion.getTrack_uri().buildUpon(), PreferenceManager.INSTANCE.getTrackId()).build(), projection, selection, selectionArgs, "");

        if (c != null) {
            // An empty cursor leaves the previous values, so the display repeats the last reading.
            if (c.moveToFirst()) {
                duration = c.getLong(c.getColumnIndex("duration"));
                distance = c.getDouble(c.getColumnIndex("distance"));
                avgSpeed = c.getFloat(c.getColumnIndex("avgspeed"));
                startTime = c.getLong(c.getColumnIndex("start_time"));
            }
        }

        if(c != null) c.close();

        DecimalFormat df   = new DecimalFormat("0.00");
        // Distance is divided by 1000 and truncated, not rounded, to two decimals: 1234.5 gives
        // (int)(123.45) = 123, then 1.23, shown as "1.23".
        kilometerView.setText("" + df.format((float)(((int)(distance / 10)) / 100f)));
        paceView.setText(formatPace(avgSpeed));
        durationView.setText(formatDuration(duration));

        // Calories are estimated from the user's weight and distance / 1000, so 1234.5 passes
        // 1.2345.
        if(user != null)
            calorieView.setText(""+CommonUtils.estimateCalories(user.getWeight(), distance / 1000));

    }

    //计算配速
    private String formatPace(Float speed) {
        // A zero speed would divide by zero, so a fixed zero pace is shown instead.
        if(speed == 0.0f){
            return "00´00\"";
        }

        // Pace is whole seconds per 1000 distance units: speed 3.2 gives 312, shown as 5´12";
        // seconds are not zero-padded, so 305 shows as 5´5".
        long pace = (long) (1000 / speed);
        return (int)(pace / 60) +"´"+(int)(pace % 60)+"\"";
    }

    @Override
    protected void onResume(){
        // Watches the track URI and its descendants, then refreshes at once so the screen is
        // current before any change arrives; the date line is set here, not on each change.
        getContentResolver().registerContentObserver(TracksProvider.Companion.getTrack_uri(),true,trackObserver);
        refreshData();
        refreshInfoView();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops change callbacks so refreshData no longer runs for this destroyed
        // activity.
        if(getContentResolver() != null) {
            getContentResolver().unregisterContentObserver(trackObserver);
        }

        // Runs on every destroy, including the slide-to-finish path; CLEAR_TOP removes activities
        // stacked above an existing RunningActivity in its task.
        Intent intent=new Intent(this, RunningActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        // The bitmap is recycled once and nulled, so the check skips it if this path runs again.
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
            System.gc();
        }

        super.onDestroy();
    }

    //计算时间
    private String formatDuration(long t) {
        // Splits milliseconds into hours, minutes within the hour and seconds within the minute:
        // 3725000 gives 1, 62 - 60 = 2 and 3725 - 3720 = 5, so "01:02:05"; hours are not capped at
        // two digits.
        return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(t),
                TimeUnit.MILLISECONDS.toMinutes(t - TimeUnit.HOURS.toMillis(TimeUnit.MILLISECONDS.toHours(t))),
                TimeUnit.MILLISECONDS.toSeconds(t
                        - TimeUnit.MINUTES.toMillis(TimeUnit.MILLISECONDS.toMinutes(t))));
    }

    //刷新时间
    private void refreshTimeView() {
        timeView.setText(String.format(DateUtils.getCurrentTime()));
    }

    //刷新信息栏
    private void refreshInfoView(){
        infoView.setText(DateUtils.getCurrentDateText());
    }

    //根据是否自动锁屏设置
    private void setAutoLock(Boolean state){
            // Writes 0 to the "lock_pattern_autolock" system setting for false, as onCreate
            // passes, and 1 for true.
            putSystemSetting("lock_pattern_autolock", state);
    }

    private void putSystemSetting(String name, Boolean state){
        // Writing system settings needs the WRITE_SETTINGS permission; without it the call throws
        // and the write is skipped.
        try {
            Settings.System.putInt(getContentResolver(),name,state ? 1 : 0);
        } catch (SecurityException | IllegalArgumentException e) {
            Log.e("dev", "putSystemSetting failed: " + name, e);
        }
    }

    private void setScreenBrightness(int value) {
        WindowManager.LayoutParams params =  getWindow().getAttributes();
        // The override is value / 255 on a 0..1 scale: 0 gives 0.0 and 255 gives 1.0.
        params.screenBrightness = value * (1f/255f);
        getWindow().setAttributes(params);
    }
}
