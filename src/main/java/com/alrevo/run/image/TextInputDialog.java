/*
 * Shows a full-screen dialog for typing a text label and choosing its background. setPendingItem
 * supplies an existing item before show; onStart fills the input from it and clears it, or resets
 * to a blank gray entry. Picking a color swatch stores a background drawable and paints it on the
 * input at once. Done trims the text, hands a new TextItem to the listener when something remains,
 * and always dismisses, as Cancel does.
 */
package com.alrevo.run.image;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.alrevo.run.R;
import com.alrevo.run.image.core.TextItem;
import com.alrevo.run.image.view.IMGColorGroup;

public class TextInputDialog extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private TextItem pendingItem;
    private IMGColorGroup colorGroup;
    private EditText textInput;
    private OnTextConfirmListener activity;
    /**
     * Changes only in onCheckedChanged; onStart sets the input's background directly and does not
     * assign this field.
     */
    private int selectedBg = R.drawable.bg_text_gray;

    public TextInputDialog(Context context, OnTextConfirmListener activity) {
        super(context, R.style.ImageTextDialog);
        // The layout is set in the constructor, so the views already exist when onCreate looks
        // them up.
        setContentView(R.layout.image_text_dialog);

        Window window = getWindow();
        if (window != null) {
            // Panel window type, full-screen flags and MATCH_PARENT size make the dialog cover the
            // whole screen.
            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }

        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        colorGroup = findViewById(R.id.cg_colors);
        colorGroup.setOnCheckedChangeListener(this);
        textInput = findViewById(R.id.et_text);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_done).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A pending item is shown once for editing, otherwise the dialog starts blank
        if (pendingItem != null) {
            textInput.setText(pendingItem.getText());
            textInput.setTextColor(getContext().getResources().getColor(R.color.image_color_white));
            // The caret moves to the end only when the item reports it is not empty.
            if (!pendingItem.isEmpty())
                textInput.setSelection(textInput.length());
            textInput.setBackgroundResource(pendingItem.getBackgroundRes());
            // Maps the item's background back to its swatch; the green background checks the cyan
            // swatch and purple checks light blue. An unmatched background leaves the swatch as it
            // was.
            if (pendingItem.getBackgroundRes() == R.drawable.bg_text_gray) {
                colorGroup.setCheckColor(getContext().getResources().getColor(R.color.image_color_gray));
            } else if (pendingItem.getBackgroundRes() == R.drawable.bg_text_black) {
                colorGroup.setCheckColor(getContext().getResources().getColor(R.color.image_color_black));
            } else if (pendingItem.getBackgroundRes() == R.drawable.bg_text_red) {
                colorGroup.setCheckColor(getContext().getResources().getColor(R.color.image_color_red));
            } else if (pendingItem.getBackgroundRes() == R.drawable.bg_text_yellow) {
                colorGroup.setCheckColor(getContext().getResources().getColor(R.color.image_color_yellow));
            } else if (pendingItem.getBackgroundRes() == R.drawable.bg_text_green) {
                colorGroup.setCheckColor(getContext().getResources().getColor(R.color.image_color_cyan));
            } else if (pendingItem.getBackgroundRes() == R.drawable.bg_text_purple) {
                colorGroup.setCheckColor(getContext().getResources().getColor(R.color.image_color_light_blue));
            } else if (pendingItem.getBackgroundRes() == R.drawable.bg_text_blue) {
                colorGroup.setCheckColor(getContext().getResources().getColor(R.color.image_color_blue));
            }
            // Cleared so the next show starts blank unless setPendingItem is called again.
            pendingItem = null;
        } else {
            textInput.setText("");
            textInput.setBackgroundResource(R.drawable.bg_text_gray);
            colorGroup.setCheckColor(getContext().getResources().getColor(R.color.image_color_gray));
        }
    }

    public void setPendingItem(TextItem pendingItem) {
        this.pendingItem = pendingItem;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_done) {
            confirmText();
        } else if (id == R.id.tv_cancel) {
            dismiss();
        }
    }

    private void confirmText() {
        // Whitespace-only input trims to "", so for "   " no item is sent and the dialog just
        // closes.
        String text = textInput.getText().toString().trim();
        if (!TextUtils.isEmpty(text) && activity != null) {
            activity.onTextConfirmed(new TextItem(text, selectedBg));
        }
        // Dismissing fires the activity's onDismiss, which brings back its operation panel.
        dismiss();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.cr_gray) {
            selectedBg = R.drawable.bg_text_gray;
        } else if (checkedId == R.id.cr_black) {
            selectedBg = R.drawable.bg_text_black;
        } else if (checkedId == R.id.cr_red) {
            selectedBg = R.drawable.bg_text_red;
        } else if (checkedId == R.id.cr_yellow) {
            selectedBg = R.drawable.bg_text_yellow;
        } else if (checkedId == R.id.cr_green) {
            selectedBg = R.drawable.bg_text_green;
        } else if (checkedId == R.id.cr_purple) {
            selectedBg = R.drawable.bg_text_purple;
        } else if (checkedId == R.id.cr_blue) {
            selectedBg = R.drawable.bg_text_blue;
        }
        // An unknown checkedId keeps the previous background and applies it again.
        textInput.setBackgroundResource(selectedBg);
    }

    /**
     * Implemented through ImageEditActivity's declaration, but its subclasses must provide
     * onTextConfirmed.
     */
    public static interface OnTextConfirmListener {
        void onTextConfirmed(TextItem textItem);
    }
}
