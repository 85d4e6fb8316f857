/*
 * Shows a sheet pinned to the bottom of the screen with four choices and a cancel option. It
 * reports the picked choice to a listener as an int code and lets the user drag a handle down to
 * close the sheet. The constructor sets the layout and window geometry, so the views already exist
 * when onCreate looks them up and wires the clicks. dragOffset and downY carry the drag state from
 * one touch event to the next within a gesture.
 */
package com.alrevo.run.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.alrevo.run.R;

public class PlatformPermissionDialog extends Dialog implements View.OnClickListener {
    private OnPlatformSelectedListener listener;
    private TextView huaweiView;
    private TextView vivoView;
    private TextView oppoView;
    private TextView xiaomiView;
    private TextView cancelView;
    private int dragOffset;
    private int downY;

    public PlatformPermissionDialog(Context context, OnPlatformSelectedListener listener) {
        super(context, R.style.ImgTransBottom);
        setContentView(R.layout.dialog_run_permission_platform);
        Window window = this.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Gives the window full width and wrap-content height, anchored to the screen bottom.
            window.setLayout(-1, -2);
        }
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.huaweiView = findViewById(R.id.tv_huawei);
        this.vivoView = findViewById(R.id.tv_vivo);
        this.oppoView = findViewById(R.id.tv_oppo);
        this.xiaomiView = findViewById(R.id.tv_xiaomi);
        this.cancelView = findViewById(R.id.tv_cancel);
        // Fake bold is applied through each view's paint, so the four options draw bold whatever
        // their typeface.
        this.huaweiView.getPaint().setFakeBoldText(true);
        this.vivoView.getPaint().setFakeBoldText(true);
        this.oppoView.getPaint().setFakeBoldText(true);
        this.xiaomiView.getPaint().setFakeBoldText(true);
        this.huaweiView.setOnClickListener(this);
        this.vivoView.setOnClickListener(this);
        this.oppoView.setOnClickListener(this);
        this.xiaomiView.setOnClickListener(this);
        this.cancelView.setOnClickListener(this);

        // 下拉关闭：拖动距离超过容器一半时关闭，否则回弹
        findViewById(R.id.image_select_dialog_close).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent paramMotionEvent) {
                int action = paramMotionEvent.getAction();
                // Raw Y is in screen coordinates, so it is unaffected by the translation this
                // listener applies during the drag.
                int newY = (int) paramMotionEvent.getRawY();

                // 0, 1 and 2 are MotionEvent ACTION_DOWN, ACTION_UP and ACTION_MOVE.
                if (action == 0) {
                    downY = (int) paramMotionEvent.getRawY();
                } else if (action == 1) {
                    // Only downward drags count; after an upward drag the move has already put the
                    // container back at 0.
                    if (dragOffset > 0) {
                        // Example: with a 600 px container, releasing after a 250 px drag snaps
                        // back to 0, while 300 px or more dismisses.
                        if (dragOffset < findViewById(R.id.image_select_dialog_container).getHeight() / 2) {
                            ViewHelper.setTranslationY(findViewById(R.id.image_select_dialog_container), 0.0F);
                        } else {
                            dismiss();
                        }
                    }
                } else if (action == 2) {
                    // Upward moves give a negative offset and are clamped to no translation, so
                    // the sheet never rises above its rest position.
                    dragOffset = newY - downY;

                    if (dragOffset > 0) {
                        ViewHelper.setTranslationY(findViewById(R.id.image_select_dialog_container), dragOffset);
                    } else {
                        ViewHelper.setTranslationY(findViewById(R.id.image_select_dialog_container), 0.0F);
                    }
                }
                // Returning true claims every event, so the handle keeps receiving the move and up
                // events of the gesture.
                return true;

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each choice reports a fixed code from 1 to 4, in view order, before dismissing. Cancel
        // dismisses without calling the listener, and any other id is ignored.
        switch (v.getId()) {
            case R.id.tv_huawei:
                listener.onPlatformSelected(1);
                dismiss();
                break;
            case R.id.tv_vivo:
                listener.onPlatformSelected(2);
                dismiss();
                break;
            case R.id.tv_oppo:
                listener.onPlatformSelected(3);
                dismiss();
                break;
            case R.id.tv_xiaomi:
                listener.onPlatformSelected(4);
                dismiss();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }


    public interface OnPlatformSelectedListener {
        void onPlatformSelected(int type);
    }

}
