/*
 * Shows a full-screen, two-step start guide and closes with RESULT_OK once the user completes it.
 * onCreate reads the "height" extra, binds the views, sizes the start button and offsets the stats
 * container. It then arms a click on secondGuide, which swaps to firstGuide and only then arms
 * startMessage. A tap on startMessage clears the start-guide preference and finishes without a
 * transition. onResume refreshes run count and total mileage from the stored home data, and the
 * Back key is swallowed so it does not close the guide.
 */
package com.alrevo.run;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrevo.run.util.PreferenceManager;

import java.text.DecimalFormat;

public class GaussGuideActivity extends Activity {
    private RelativeLayout firstGuide, secondGuide;
    private ImageView startMessage;
    private ImageView startButton;
    private LinearLayout container;

    /**
     * Top margin in pixels for the stats container, taken from the "height" extra; it is 0 when
     * the extra is missing.
     */
    private int intentHeight;
    private int screenWidth;
    private int screenHeight;

    private TextView runTimesView;
    private TextView mileageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guide_gass);
        Intent intent = getIntent();
        intentHeight = intent.getIntExtra("height",0);
        findGuideViews();
        layoutViews();

        bindSecondGuideClick();
    }

    /**
     * 绑定第二个开始界面点击事件
     */
    private void bindSecondGuideClick() {
        secondGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondGuide.setVisibility(View.GONE);
                secondGuide.setClickable(false);
                firstGuide.setVisibility(View.VISIBLE);
                // No listener is attached to startMessage by this code until secondGuide has been
                // tapped.
                startMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is cleared before finishing so the guide counts as seen; the
                        // caller receives RESULT_OK with an empty Intent.
                        PreferenceManager.INSTANCE.setStartGuide(false);
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK,intent);
                        finish();
                        // Zero animation ids remove the exit transition, so the guide disappears
                        // at once.
                        overridePendingTransition(0,0);
                    }
                });
            }
        });
    }

    /**
     * 根据屏幕宽度布局
     */
    private void layoutViews() {
        //光圈按钮的初始化
        WindowManager wm = this.getWindowManager();
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        startButton = (ImageView) findViewById(R.id.guide_gass_run_start_new);
        container = (LinearLayout) findViewById(R.id.linearLayout);
        // Usable width is the screen width minus 10dp. For example, 1080px at density 3.0 gives
        // 1080 - 30 = 1050, so the button becomes 350px square.
        int len = screenWidth - dipToPx(this, 10);

        /**
         * 光圈大小确定
         */
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(startButton
                .getLayoutParams());
        layoutParams.width = len / 3;
        layoutParams.height = layoutParams.width;
        // -1 is RelativeLayout.TRUE; these two rules pin the button to the bottom and centre it
        // horizontally.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,-1);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,-1);
        startButton.setLayoutParams(layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(container.getLayoutParams());

        /**
         * 顶部边距取传入的高度
         */
        layoutParams.topMargin = intentHeight;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,-1);
        container.setLayoutParams(layoutParams);

    }

    private void findGuideViews() {
        //引导界面绑定
        firstGuide = (RelativeLayout) findViewById(R.id.guide_gass_first);
        secondGuide = (RelativeLayout) findViewById(R.id.guide_gass_second);
        startMessage = (ImageView) findViewById(R.id.guide_gass_run_start_msg);
        runTimesView = (TextView)findViewById(R.id.tv_run_times);
        mileageView = (TextView)findViewById(R.id.tv_total_mileage_num);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so the numbers follow the latest stored home data; an empty
        // run count is shown as 0.
        if(TextUtils.isEmpty(PreferenceManager.INSTANCE.getHome().getTotal_run_times())){
            runTimesView.setText("0");
        }else{
            runTimesView.setText(PreferenceManager.INSTANCE.getHome().getTotal_run_times());
        }
        if(TextUtils.isEmpty(PreferenceManager.INSTANCE.getHome().getTotal_mileage()+"")){
            mileageView.setText("0.00");
        }else{
            // Mileage is formatted to two decimals, so 3.456 becomes 3.46.
            DecimalFormat df = new DecimalFormat("0.00");
            mileageView.setText(df.format(PreferenceManager.INSTANCE.getHome().getTotal_mileage()));
        }
    }
    /**
     * Converts dp to pixels, rounded to the nearest integer: 10dp at density 2.75 is 27.5 + 0.5 =
     * 28.
     */
    public int dipToPx(Context c, float dip) {
        float scale = c.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is reported as handled, so the guide stays open. Every other key returns false
        // without going through the default Activity handling.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }else {
            return false;
        }
    }
}
