/*
 * Bottom dialog with photo, gallery and cancel buttons that reports the chosen option through
 * SelectListener. The constructor pins the window to the bottom at full width and sets whether the
 * background dims. onCreate wires the buttons to onClick and lets a drag on the close handle slide
 * the container down, dismissing it once the drag reaches half its height.
 */
package com.alrevo.run.running;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.alrevo.run.R;

public class SelectDialog extends Dialog implements View.OnClickListener {
    private TextView photoView;
    private TextView galleryView;
    private TextView cancelView;

    private Context context;
    private SelectListener listener;
    /**
     * Raw screen Y where the drag began, and how far the finger has since moved down from it; both
     * carry over between the touch events of one gesture.
     */
    private int touchDownY;
    private int dragOffset;
    /**
     * An isTransparent value of 0 leaves the background undimmed; any other value dims it to 0.6.
     * mListener is called from onClick when photo or gallery is tapped.
     */
    public SelectDialog(Context context, int isTransparent, SelectListener mListener) {
        super(context, R.style.ImgTransBottom);
        this.context = context;
        setContentView(R.layout.dialog_running_select);
        Window window = getWindow();// 获得window
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);// 底部
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);// 设置宽度和高度
            WindowManager.LayoutParams params = window.getAttributes();
            if (isTransparent == 0) {
                params.dimAmount = 0f;// 背景不变暗
            } else {
                params.dimAmount = 0.6f;// 背景变暗程度
            }

            getWindow().setAttributes(params);// 修改参数
        }
        this.listener = mListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        galleryView = (TextView) findViewById(R.id.tv_gallery);
        photoView = (TextView) findViewById(R.id.tv_photo);
        cancelView = (TextView) findViewById(R.id.tv_cancle);
        galleryView.setOnClickListener(this);
        photoView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        findViewById(R.id.image_select_dialog_close).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int touchY = (int) event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        dragOffset = touchY - touchDownY;
                        // Only downward drags move the container; an upward drag pins it at its
                        // resting position, so it never rises above where it started.
                        if (dragOffset > 0) {
                            ViewHelper.setTranslationY(findViewById(R.id.image_select_dialog_container), dragOffset);
                        } else {
                            ViewHelper.setTranslationY(findViewById(R.id.image_select_dialog_container), 0);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Example: a 400-pixel-high container released after a 150-pixel drag
                        // snaps back to 0, while a 200-pixel drag, which is not below 400 / 2,
                        // dismisses it. A zero or upward drag does nothing on release.
                        if (dragOffset > 0) {// 手指下滑
                            int height = findViewById(R.id.image_select_dialog_container).getHeight();
                            // 滑倒高度一半的时候关闭
                            if (dragOffset < height / 2) {
                                ViewHelper.setTranslationY(findViewById(R.id.image_select_dialog_container), 0);
                            } else {
                                dismiss();
                            }
                        }
                        break;
                }
                // Consuming DOWN is what lets this view go on receiving the MOVE and UP events of
                // the same gesture.
                return true;
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Photo and gallery notify the listener before dismissing, so the listener runs while the
        // dialog is still showing; cancel only dismisses.
        switch (v.getId()) {
            case R.id.tv_photo:
                listener.onPhoto();
                dismiss();
                break;
            case R.id.tv_gallery:
                listener.onGallery();
                dismiss();
                break;
            case R.id.tv_cancle:
                dismiss();
                break;
        }
    }

    public interface SelectListener {
        void onPhoto();

        void onGallery();

    }
}
