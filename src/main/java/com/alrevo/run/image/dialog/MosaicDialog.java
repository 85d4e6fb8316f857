/*
 * Shows a bottom-anchored, full-width sheet with two mosaic type choices and an undo action, and
 * reports taps through MosaicListener. The layout is set in the constructor. onCreate, which
 * Dialog runs when the dialog is first created or shown, looks up the views and wires the click
 * and drag handlers. Choosing a type reports 0 or 1 and closes the sheet, while undo leaves it
 * open, and highlightType lets the caller mark the current type. Dragging the close handle down
 * slides the container, and the sheet is dismissed once the drag reaches half the container's
 * height.
 */
package com.alrevo.run.image.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.alrevo.run.R;

public class MosaicDialog extends Dialog implements View.OnClickListener {
    /**
     * Callback for the caller. onTypeSelected receives 0 for the first option and 1 for the
     * second, the same values highlightType accepts.
     */
    public interface MosaicListener {
        void onTypeSelected(int type);

        void onUndo();
    }

    /**
     * Kept so highlightType can resolve the highlight colors.
     */
    private Context context;
    /**
     * These view fields stay null until onCreate runs, so highlightType depends on the dialog
     * having been created first.
     */
    private View typeOneView;
    private ImageView typeOneIcon;
    private TextView typeOneText;
    private View typeTwoView;
    private ImageView typeTwoIcon;
    private TextView typeTwoText;
    private View undoView;
    private ImageView undoIcon;
    private TextView undoText;

    private MosaicListener listener;

    public MosaicDialog(Context context, MosaicListener listener) {
        super(context, R.style.ImgTransBottom);
        this.context = context;

        // Setting the content view here, before onCreate, is what lets onCreate find the views by
        // id.
        setContentView(R.layout.image_mosaic_dialog);
        Window window = this.getWindow();
        if (window != null) {
            // Anchors the window to the bottom of the screen, full width and only as tall as its
            // content.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        typeOneView = findViewById(R.id.image_mosaic_type_one);
        typeOneIcon = (ImageView) findViewById(R.id.image_mosaic_type_one_img);
        typeOneText = (TextView) findViewById(R.id.image_mosaic_type_one_text);
        typeTwoView = findViewById(R.id.image_mosaic_type_two);
        typeTwoIcon = (ImageView) findViewById(R.id.image_mosaic_type_two_img);
        typeTwoText = (TextView) findViewById(R.id.image_mosaic_type_two_text);
        undoView = findViewById(R.id.image_mosaic_undo);
        undoIcon = (ImageView) findViewById(R.id.image_mosaic_undo_img);
        undoText = (TextView) findViewById(R.id.image_mosaic_undo_text);

        typeOneView.setOnClickListener(this);
        typeTwoView.setOnClickListener(this);
        undoView.setOnClickListener(this);

        /*关闭对话框*/
        findViewById(R.id.image_select_dialog_close).setOnTouchListener(new View.OnTouchListener() {

            // Raw screen Y at touch-down and the latest offset from it, kept across the events of
            // a gesture; a positive offset means the finger moved down.
            int downY;
            int moveY;//移动的距离

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int y = (int) event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        moveY = y - downY;
                        if (moveY > 0) {//往下划动
                            ViewHelper.setTranslationY(findViewById(R.id.image_select_dialog_container), moveY);
                        } else {
                            ViewHelper.setTranslationY(findViewById(R.id.image_select_dialog_container), 0);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (moveY > 0) {
                            // Example: with a 400 px tall container, releasing after a 200 px
                            // downward drag dismisses, while releasing at 150 px snaps it back to
                            // 0.
                            if (moveY >= findViewById(R.id.image_select_dialog_container).getHeight() / 2) {
                                dismiss();
                            } else {//归位
                                ViewHelper.setTranslationY(findViewById(R.id.image_select_dialog_container), 0);
                            }
                        }
                        break;
                }
                // Consuming every event is what keeps the MOVE and UP events coming to the handle
                // after DOWN.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_mosaic_type_one:
                listener.onTypeSelected(0);
                // Choosing a type closes the sheet. Undo below does not, so undo can be tapped
                // repeatedly.
                dismiss();
                break;
            case R.id.image_mosaic_type_two:
                listener.onTypeSelected(1);
                dismiss();
                break;
            case R.id.image_mosaic_undo:
                listener.onUndo();
                break;
        }
    }

    /**
     * 0 marks the first option as checked with the accent color and greys the second; any other
     * value does the reverse.
     */
    public void highlightType(int which) {
        if (which == 0) {
            typeOneIcon.setImageResource(R.drawable.image_ic_mosaic_one_checked);
            typeOneText.setTextColor(context.getResources().getColor(R.color.color_FF6300));
            typeTwoIcon.setImageResource(R.drawable.image_ic_mosaic_two);
            typeTwoText.setTextColor(context.getResources().getColor(R.color.color_nine_gray));
        } else {
            typeOneIcon.setImageResource(R.drawable.image_ic_mosaic_one);
            typeOneText.setTextColor(context.getResources().getColor(R.color.color_nine_gray));
            typeTwoIcon.setImageResource(R.drawable.image_ic_mosaic_two_checked);
            typeTwoText.setTextColor(context.getResources().getColor(R.color.color_FF6300));
        }
    }
}
