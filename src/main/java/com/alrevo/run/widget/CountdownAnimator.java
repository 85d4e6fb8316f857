/*
 * Runs a 3-2-1 countdown overlay with an optional voice clip, then hides itself and notifies a
 * listener. The constructor builds two 1-second animation sets and reads the music volume. start()
 * shows the views and posts tickRunnable four times, at 0, 1, 2 and 3 seconds. The first three
 * runs show 3, 2 and 1, either as theme bitmaps or as text. The fourth run hides the views, calls
 * the finish listener and releases the SoundPool. release() only recycles the theme bitmaps, and
 * is separate from the sound cleanup.
 */
package com.alrevo.run.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.alrevo.run.HalfDelayInterpolator;
import com.alrevo.run.R;
import com.alrevo.run.model.theme.RunAnimationBean;
import com.alrevo.run.util.ThemeLoader;

public class CountdownAnimator {
    private int defaultCount = 3;  // 默认3秒的动画
    /**
     * Created on the constructing thread's Looper, so the ticks and the view updates run on that
     * thread.
     */
    private Handler handler = new Handler();
    private View backgroundView;
    private TextView textView;
    private Context context;
    private RunAnimationBean animationBean;
    private CountdownFinishListener finishListener;
    private AnimationSet textAnimation;
    private AnimationSet viewAnimation;
    private Bitmap firstBitmap;
    private Bitmap secondBitmap;
    private Bitmap thirdBitmap;

    private SoundPool soundPool;
    private final float volume;

    private int gender;
    private int soundEnabled;

    public CountdownAnimator(RunAnimationBean bean, View backgroundView, TextView textView, Context context, int gender, int soundEnabled) {
        this.animationBean = bean;
        this.textView = textView;
        this.backgroundView = backgroundView;
        this.context = context;
        // At most 3 simultaneous streams on the music stream.
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 100);
        this.gender = gender;
        this.soundEnabled = soundEnabled;
        initAnimations();


        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // 获取当前音量
        int currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        // 获取最大音量
        int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Playback volume is the music stream's current level as a fraction of its maximum, for
        // example 7 of 15 gives about 0.47.
        volume = currentVolume * 1.0f / maxVolume;
    }

    /**
     * The view set fades from opaque to clear while growing from nothing to full size around its
     * centre. The text set fades to half opacity and shrinks to 80%. Both last 1000 ms, matching
     * the tick spacing, so each animation ends as the next tick starts.
     */
    private void initAnimations() {
        if (viewAnimation == null) {
            viewAnimation = new AnimationSet(true);
        }
        if (textAnimation == null) {
            textAnimation = new AnimationSet(true);
        }
        AlphaAnimation alpha1 = new AlphaAnimation(1f, 0f);
        ScaleAnimation scale1 = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        viewAnimation.addAnimation(alpha1);
        viewAnimation.addAnimation(scale1);
        viewAnimation.setDuration(1000);  //设置数字的时长
        AlphaAnimation alpha2 = new AlphaAnimation(1f, 0.5f);
        ScaleAnimation scale2 = new ScaleAnimation(1f, 0.8f, 1f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        textAnimation.addAnimation(alpha2);
        textAnimation.addAnimation(scale2);
        textAnimation.setInterpolator(new HalfDelayInterpolator());
        textAnimation.setDuration(1000);  //设置数字的时长
    }

    public void start() {
        // Drops ticks still pending from an earlier start so two countdowns cannot interleave.
        handler.removeCallbacks(tickRunnable);
        if (animationBean != null) {
            ViewGroup.LayoutParams params = textView.getLayoutParams();
            // Fixes the text view at 500 by 500 pixels for the image frames.
            params.height = 500;
            params.width = 500;
            loadBitmaps();
            // The third bitmap is only an initial background; the tick posted at time 0 replaces
            // it with the first bitmap.
            textView.setBackgroundDrawable(new BitmapDrawable(thirdBitmap));
        } else {
            textView.setText(defaultCount + "");
        }
        textView.setVisibility(View.VISIBLE);
        backgroundView.setVisibility(View.VISIBLE);
        // Trace with remainingCount 3: the run at 0 s shows 3, 1 s shows 2, 2 s shows 1, and the
        // run at 3 s finds 0 and finishes.
        remainingCount = defaultCount;
        handler.post(tickRunnable);
        for (int i = 1; i <= defaultCount; i++) {
            handler.postDelayed(tickRunnable, i * 1000);
        }
        // Only a value of exactly 1 plays sound. Gender 0 picks the female clip and any other
        // value the male clip.
        if (soundEnabled == 1) { // 播放声音
            int soundId = soundPool.load(context, gender == 0 ? R.raw.wm_female_count_down : R.raw.wm_male_count_down, 1);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    // Loading is asynchronous, so the clip is played from the completion callback,
                    // and only for the sample this call loaded.
                    if (sampleId == soundId) {
                        soundPool.play(soundId, volume, volume, 1, 0, 1.0f); // 音乐播放音量控制
                    }
                }
            });
        }
    }

    private int remainingCount;

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (remainingCount > 0) {
                if (textView != null && backgroundView != null) {
                    if (animationBean != null) {
                        // Only counts 3, 2 and 1 have frames, which matches defaultCount of 3.
                        switch (remainingCount) {
                            case 3:
                                textView.setBackgroundDrawable(new BitmapDrawable(firstBitmap));
                                break;
                            case 2:
                                textView.setBackgroundDrawable(new BitmapDrawable(secondBitmap));
                                break;
                            case 1:
                                textView.setBackgroundDrawable(new BitmapDrawable(thirdBitmap));
                                break;
                        }
                    } else {
                        textView.setText(remainingCount + "");
                    }
                    // The animations restart on every tick, so each number pulses for one second.
                    backgroundView.startAnimation(viewAnimation);
                    textView.startAnimation(textAnimation);
                }
                remainingCount--;
            } else {
                //最后一个数字时恢复主界面
                textView.setVisibility(View.GONE);
                backgroundView.setVisibility(View.GONE);
                if (finishListener != null) {
                    finishListener.onFinish(CountdownAnimator.this);
                }
                if (soundPool != null) {
                    soundPool.release();
                }
            }
        }
    };

    public void setFinishListener(CountdownFinishListener listener) {
        finishListener = listener;
    }

    private void loadBitmaps() {
        // The three frame names come from the bean and are loaded through the current theme.
        firstBitmap = ThemeLoader.Companion.getTheme().loadBitmap(animationBean.getFirst());
        secondBitmap = ThemeLoader.Companion.getTheme().loadBitmap(animationBean.getSecond());
        thirdBitmap = ThemeLoader.Companion.getTheme().loadBitmap(animationBean.getThird());
    }

    public interface CountdownFinishListener {
        void onFinish(CountdownAnimator animator);
    }

    /**
     * The text view's background drawables wrap these bitmaps, so call this only once those
     * backgrounds are no longer drawn.
     */
    public void release() {
        recycleBitmap(firstBitmap);
        recycleBitmap(secondBitmap);
        recycleBitmap(thirdBitmap);
    }

    /**
     * Skips null bitmaps and ones already recycled, so repeated release calls are harmless.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
