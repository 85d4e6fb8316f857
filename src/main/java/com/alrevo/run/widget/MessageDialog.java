/*
 * Builds a non-cancelable message dialog from one inflated layout, in one of three button
 * arrangements. The Builder inflates the layout and attaches it to a new dialog up front. The
 * setters only store values, and the views are not touched until a build method runs. Each build
 * method toggles which button area is visible, wires the stored listeners and fills fixed default
 * labels where no text was given. It then calls applyToDialog to place the message or custom view
 * and turn off cancellation. Every build returns the same dialog instance and edits the same root
 * view.
 */
package com.alrevo.run.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrevo.run.R;

/**
 * @description：跑步中的对话框
 */
public class MessageDialog extends Dialog {

    public MessageDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Setters record values and return this for chaining. Their order does not matter, but they
     * must all run before the build call, which reads the stored values once.
     */
    public static class Builder {
        private MessageDialog dialog;
        private String message;
        private String positiveText;
        private String negativeText;
        private View.OnClickListener positiveListener;
        private View.OnClickListener negativeListener;
        private View contentView;
        private View rootView;
        /**
         * Zero means keep the layout's own size: applyToDialog applies only nonzero values, so a
         * size of 0 can never be requested.
         */
        private int textSize = 0;
        /**
         * Zero, which is Gravity.NO_GRAVITY, counts as unset and leaves the layout's gravity in
         * place.
         */
        private int gravity = 0;

        /**
         * Used by the single-button dialog, and also as the third button's listener in the
         * three-button dialog.
         */
        private View.OnClickListener singleListener;
        private String singleText;
        /**
         * Both flags are read only by buildTwoButtonDialog; the other build methods leave the icon
         * and title views as the layout defines them.
         */
        private boolean showIcon = true;
        private boolean showTitle = true;

        public Builder(Context context) {
            this.dialog = new MessageDialog(context, R.style.RunningMessageDialog);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.rootView = inflater.inflate(R.layout.dialog_layout_runningmessage, null);
            // Width -1 is MATCH_PARENT and height -2 is WRAP_CONTENT; applyToDialog later sets
            // this same root view as the content again.
            this.dialog.addContentView(this.rootView, new ViewGroup.LayoutParams(-1, -2));
        }

        public MessageDialog.Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public MessageDialog.Builder setCustomView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public MessageDialog.Builder setPositiveButton(String text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public MessageDialog.Builder setNegativeButton(String text, View.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public MessageDialog.Builder setSingleButton(String text, View.OnClickListener linstener) {

            this.singleText = text;
            this.singleListener = linstener;
            return this;
        }

        /**
         * textSize goes to TextView.setTextSize(float), so it is in scaled pixels.
         */
        public MessageDialog.Builder setTextStyle(int gravity, int textSize) {
            this.gravity = gravity;
            this.textSize = textSize;
            return this;
        }

        public MessageDialog.Builder setShowFlags(boolean showIcon, boolean showTitle) {
            this.showIcon = showIcon;
            this.showTitle = showTitle;
            return this;
        }

        /**
         * Shows only the single button, giving it a fixed default label when no text was set. The
         * icon and title flags are not consulted here.
         */
        public MessageDialog buildSingleButtonDialog() {
            this.showSingleButton();
            this.rootView.findViewById(R.id.dialog_layout_singleButton).setOnClickListener(this.singleListener);
            if (this.singleText != null) {
                ((TextView) this.rootView.findViewById(R.id.dialog_layout_singleButton)).setText(this.singleText);
            } else {
                ((TextView) this.rootView.findViewById(R.id.dialog_layout_singleButton)).setText("返回");
            }

            this.applyToDialog();
            return this.dialog;
        }

        /**
         * The positive listener goes on the positive button and the negative one on the negative
         * button. Each button falls back to a fixed label when its text is null.
         */
        public MessageDialog buildTwoButtonDialog() {
            this.showTwoButtons();
            this.rootView.findViewById(R.id.dialog_layout_positiveButton).setOnClickListener(this.positiveListener);
            this.rootView.findViewById(R.id.dialog_layout_negativeButton).setOnClickListener(this.negativeListener);
            if (this.positiveText != null) {
                ((TextView) this.rootView.findViewById(R.id.dialog_layout_positiveButton)).setText(this.positiveText);
            } else {
                ((TextView) this.rootView.findViewById(R.id.dialog_layout_positiveButton)).setText("取消");
            }

            if (this.negativeText != null) {
                ((TextView) this.rootView.findViewById(R.id.dialog_layout_negativeButton)).setText(this.negativeText);
            } else {
                ((TextView) this.rootView.findViewById(R.id.dialog_layout_negativeButton)).setText("确定");
            }

            // When the title is shown, the message text is also recolored grey. Hiding the title
            // uses INVISIBLE, so it keeps its space, while the icon below uses GONE and collapses.
            if (showTitle) {
                rootView.findViewById(2131365599).setVisibility(View.VISIBLE);
                ((TextView) this.rootView.findViewById(R.id.dialog_layout_message)).setTextColor(Color.parseColor("#999999"));
            } else {
                rootView.findViewById(2131365599).setVisibility(View.INVISIBLE);
            }
            if (showIcon) {
                rootView.findViewById(R.id.iv_icon).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.iv_icon).setVisibility(View.GONE);
            }
            this.applyToDialog();
            return dialog;
        }

        /**
         * Wires the first button to the positive listener, the second to the negative listener and
         * the third to the single listener. singleText is ignored, so the third view keeps its
         * layout text, while the view looked up by numeric id gets a fixed label.
         */
        public MessageDialog buildThreeButtonDialog() {
            this.showThreeButtons();
            this.rootView.findViewById(R.id.tv_first_button).setOnClickListener(this.positiveListener);
            this.rootView.findViewById(R.id.tv_second_button).setOnClickListener(this.negativeListener);
            rootView.findViewById(R.id.tv_third_tv).setOnClickListener(singleListener);
            ((TextView) this.rootView.findViewById(2131365599)).setText("关闭跑后拉伸");
            if (this.positiveText != null) {
                ((TextView) this.rootView.findViewById(R.id.tv_first_button)).setText(this.positiveText);
            } else {
                ((TextView) this.rootView.findViewById(R.id.tv_first_button)).setText("取消");
            }

            if (this.negativeText != null) {
                ((TextView) this.rootView.findViewById(R.id.tv_second_button)).setText(this.negativeText);
            } else {
                ((TextView) this.rootView.findViewById(R.id.tv_second_button)).setText("确定");
            }
            this.applyToDialog();
            return this.dialog;
        }

        /**
         * Shared final step for all three build methods.
         */
        private void applyToDialog() {
            TextView tv = (TextView) this.rootView.findViewById(R.id.dialog_layout_message);
            if (this.textSize != 0) {
                tv.setTextSize((float) this.textSize);
            }

            if (this.gravity != 0) {
                tv.setGravity(gravity);
            }

            // A message takes priority: when both a message and a custom view are set, the custom
            // view is never added. With no message, every child of the content container is
            // removed and the custom view is added at wrap-content size. With neither, the
            // layout's own text stays.
            if (this.message != null) {
                tv.setText(this.message);
            } else if (this.contentView != null) {
                ((RelativeLayout) this.rootView.findViewById(R.id.dialog_layout_content)).removeAllViews();
                ((RelativeLayout) this.rootView.findViewById(R.id.dialog_layout_content)).addView(this.contentView, new ViewGroup.LayoutParams(-2, -2));
            }
            this.dialog.setContentView(this.rootView);
            // Neither the back key nor an outside touch can close the dialog, and the builder
            // never calls dismiss, so closing is left to the supplied listeners or the caller.
            this.dialog.setCancelable(false);
            this.dialog.setCanceledOnTouchOutside(false);
        }

        private void showTwoButtons() {
            this.rootView.findViewById(R.id.dialog_layout_singleButton).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.dialog_layout_buttonlinearlayout).setVisibility(View.VISIBLE);
        }

        private void showSingleButton() {
            this.rootView.findViewById(R.id.dialog_layout_singleButton).setVisibility(View.VISIBLE);
            this.rootView.findViewById(R.id.dialog_layout_buttonlinearlayout).setVisibility(View.GONE);
        }

        /**
         * Unlike the other two helpers, this one hides both of the other button areas; the single-
         * and two-button helpers never touch the three-button row.
         */
        private void showThreeButtons() {
            this.rootView.findViewById(R.id.dialog_layout_singleButton).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.dialog_layout_buttonlinearlayout).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.dialog_layout_threeButton).setVisibility(View.VISIBLE);
        }
    }
}
