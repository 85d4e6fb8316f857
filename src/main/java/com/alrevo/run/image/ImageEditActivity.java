/*
 * Runs a photo-editing screen whose image, edit modes and tool actions come from a subclass.
 * onCreate asks the subclass for the bitmap first, then inflates the layout, looks up the controls
 * and overlay views, and hands the bitmap to the canvas. Clicks are routed through one onClick
 * switch to abstract hooks. Two view switchers flip between the main toolbar (child 0) and the
 * clip toolbar (child 1), and the operation panel is hidden while the text dialog is showing.
 * Subclasses supply every edit action, plus onTextConfirmed from the text dialog's listener, which
 * this class does not implement.
 */
package com.alrevo.run.image;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.alrevo.run.R;
import com.alrevo.run.base.BaseActivity;
import com.alrevo.run.image.core.EditMode;
import com.alrevo.run.image.dialog.MosaicDialog;
import com.alrevo.run.image.view.IMGView;
import com.alrevo.run.util.StatusBarUtil;

public abstract class ImageEditActivity extends BaseActivity implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener, View.OnClickListener, TextInputDialog.OnTextConfirmListener, MosaicDialog.MosaicListener {

    // Any non-zero value turns the done button into a share button
    protected int shareMode = 0;
    private TextView doneText;
    protected IMGView canvas;
    /**
     * Found in initViews but not used here; subclasses reach it through this public field.
     */
    public LinearLayout deleteButtonContainer;
    public TextView deleteText;

    private LinearLayout modeContainer;
    private ViewSwitcher toolbarSwitcher;
    private ViewSwitcher operationSwitcher;
    private ImageView mosaicIcon;
    private TextView mosaicText;

    private TextInputDialog textDialog;

    protected LinearLayout markBg;
    /**
     * Filled by initMarkViews only when a bitmap was returned, so these stay null if the screen
     * finished early.
     */
    protected TextView markContent1, markDes1, markContent2, markDes2;

    protected LinearLayout markContainer3, markContainer4;
    protected TextView markContent3, markDes3, markContent4, markDes4;

    protected LinearLayout markBgY;
    protected TextView markContentY1, markDesY1, markContentY2, markDesY2, markContentY3, markDesY3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so a subclass's getBitmap cannot find views from
        // image_edit_activity. Returning null closes the screen without laying anything out.
        Bitmap bitmap = getBitmap();

        if (bitmap != null) {

            // Light status bar mode matches the white status bar that the clip-exit branches
            // restore.
            StatusBarUtil.INSTANCE.setLightStatusBarMode(this);

            setContentView(R.layout.image_edit_activity);

            initViews();

            initMarkViews();

            // The bitmap is on the canvas before onImageLoaded runs, so an override can rely on
            // it.
            canvas.setImageBitmap(bitmap);
            onImageLoaded();

        } else finish();
    }

    private void initViews() {

        doneText = findViewById(R.id.tv_done);
        canvas = findViewById(R.id.image_canvas);
        modeContainer = findViewById(R.id.rg_modes);
        deleteButtonContainer = findViewById(R.id.rg_delete_btn);
        deleteText = findViewById(R.id.rg_delete_text);
        operationSwitcher = findViewById(R.id.vs_op);
        toolbarSwitcher = findViewById(R.id.vs_toolbar);
        mosaicIcon = findViewById(R.id.rb_mosaic_img);
        mosaicText = findViewById(R.id.rb_mosaic_text);

        if (shareMode != 0)
            doneText.setText("\u5206\u4eab");
        // Start on the main toolbar; the clip button later switches to child 1.
        showToolbar(0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each tool button first sets mode NONE, so whatever mode was active is left before the
        // new tool starts.
        if (id == R.id.rb_doodle) {
            setMode(EditMode.NONE);
            onChartletClick();
        } else if (id == R.id.btn_text) {
            setMode(EditMode.NONE);
            showTextDialog();
        } else if (id == R.id.rb_mosaic) {
            setMode(EditMode.NONE);
            setMode(EditMode.MOSAIC);
        } else if (id == R.id.btn_clip) {
            // Clip mode uses a black status bar; the edit_tv_done and edit_tv_cancel branches undo
            // this and return to toolbar 0.
            StatusBarUtil.INSTANCE.setStatusBarColor(this, Color.BLACK, 0);
            setMode(EditMode.CLIP);
            // toolbar 1 holds the clip controls
            showToolbar(1);
        } else if (id == R.id.tv_done) {
            confirmEdit();
        } else if (id == R.id.tv_cancel) {
            cancelEdit();
        } else if (id == R.id.ib_ratio_one) {
            applyRatioOne();
        } else if (id == R.id.ib_ratio_three) {
            applyRatioThree();
        } else if (id == R.id.ib_ratio_four) {
            applyRatioFour();
        } else if (id == R.id.tv_clip_reset) {
            resetClip();
        } else if (id == R.id.ib_clip_rotate) {
            rotateClip();
        } else if (id == R.id.edit_tv_done) {
            // Restores the white, light status bar set for clipping, then confirms and goes back
            // to the main toolbar.
            StatusBarUtil.INSTANCE.setStatusBarColor(this, Color.WHITE, 0);
            StatusBarUtil.INSTANCE.setLightStatusBarMode(this);
            confirmEditText();
            showToolbar(0);
        } else if (id == R.id.edit_tv_cancel) {
            StatusBarUtil.INSTANCE.setStatusBarColor(this, Color.WHITE, 0);
            StatusBarUtil.INSTANCE.setLightStatusBarMode(this);
            cancelEditText();
            showToolbar(0);
        }
    }

    /**
     * The dialog is created once and reused; registering this activity as show/dismiss listener
     * lets onShow and onDismiss hide and restore the operation panel.
     */
    public void showTextDialog() {
        if (textDialog == null) {
            textDialog = new TextInputDialog(this, this);
            textDialog.setOnShowListener(this);
            textDialog.setOnDismissListener(this);
        }
        textDialog.show();
    }

    public void showOperation(int which) {
        // A negative index is ignored rather than passed on; ViewAnimator would wrap it to the
        // last child.
        if (which >= 0) operationSwitcher.setDisplayedChild(which);
    }

    public void showToolbar(int index) {
        if (index >= 0) toolbarSwitcher.setDisplayedChild(index);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        operationSwitcher.setVisibility(View.GONE);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        operationSwitcher.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTypeSelected(int type) {
        // A type picked in the mosaic dialog is forwarded unchanged as the doodle color index.
        setDoodleColor(type);
    }

    @Override
    public void onUndo() {
        // Undo in the mosaic dialog only asks the subclass to refresh its state.
        updateState();
    }

    public void resetMosaicIcon() {
        mosaicIcon.setImageResource(R.drawable.image_ic_mosaic);
        mosaicText.setTextColor(getResources().getColor(R.color.color_six));
    }

    public void highlightMosaic() {
        mosaicIcon.setImageResource(R.drawable.image_ic_mosaic_checked);
        mosaicText.setTextColor(getResources().getColor(R.color.color_FF6300));
    }

    /**
     * Empty hook, called after the bitmap is on the canvas; subclasses override it to add
     * overlays.
     */
    public void onImageLoaded() {
    }

    private void initMarkViews() {
        markBg = findViewById(R.id.run_image_mark_bg);
        markContent1 = findViewById(R.id.run_image_mark_content1);
        markDes1 = findViewById(R.id.run_image_mark_des1);
        markContent2 = findViewById(R.id.run_image_mark_content2);
        markDes2 = findViewById(R.id.run_image_mark_des2);

        markContainer3 = findViewById(R.id.run_image_mark_container3);
        markContent3 = findViewById(R.id.run_image_mark_content3);
        markDes3 = findViewById(R.id.run_image_mark_des3);

        markContainer4 = findViewById(R.id.run_image_mark_container4);
        markContent4 = findViewById(R.id.run_image_mark_content4);
        markDes4 = findViewById(R.id.run_image_mark_des4);

        markBgY = findViewById(R.id.run_image_mark_bg_y);
        markContentY1 = findViewById(R.id.run_image_mark_contenty1);
        markDesY1 = findViewById(R.id.run_image_mark_desy1);
        markContentY2 = findViewById(R.id.run_image_mark_contenty2);
        markDesY2 = findViewById(R.id.run_image_mark_desy2);
        markContentY3 = findViewById(R.id.run_image_mark_contenty3);
        markDesY3 = findViewById(R.id.run_image_mark_desy3);
    }

    /**
     * Called before any layout exists; returning null finishes the activity.
     */
    public abstract Bitmap getBitmap();

    public abstract void setMode(EditMode mode);

    public abstract void onChartletClick();

    public abstract void confirmEdit();

    public abstract void cancelEdit();

    public abstract void confirmEditText();

    public abstract void cancelEditText();

    public abstract void setDoodleColor(int index);

    public abstract void applyRatioOne();

    public abstract void applyRatioFour();

    public abstract void applyRatioThree();

    public abstract void resetClip();

    public abstract void rotateClip();

    public abstract void updateState();
}
