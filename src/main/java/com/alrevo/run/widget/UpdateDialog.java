/*
 * Version-update dialog built through a nested builder. The builder constructor creates the dialog
 * and inflates its layout straight away. The setters only store text and listeners. One of the two
 * create methods then wires the buttons, filling in default labels for any text left null. Both
 * create methods end in applyContent, which sets the version text and the close behaviour. The
 * setters must be called before create, because create reads the stored values at that moment, and
 * each builder returns one dialog instance.
 */
package com.alrevo.run.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrevo.run.R;

/**
 * 带版本号的自定义dialog（用于更新提醒，强制更新）
 */
public class UpdateDialog extends Dialog {
    /**
     * The theme is a style resource applied to the dialog window.
     */
    public UpdateDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class UpdateDialogBuilder {
        private UpdateDialog dialog;
        private String content;
        private String version;
        private View contentView;//自定义的view。
        private String refuseText;
        private View.OnClickListener refuseListener;
        private String updateText;
        private View.OnClickListener updateListener;
        private String confirmText;
        private View.OnClickListener confirmListener;

        public UpdateDialogBuilder(Context context) {
            // The layout is inflated with no parent, then added full-width with its height
            // wrapping the content.
            dialog = new UpdateDialog(context, R.style.RunningMessageDialog);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(R.layout.dialog_layout_version_update, null);
            dialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        /**
         * 设置版本内容
         */
        public UpdateDialogBuilder setVersionInfo(String version, String content) {
            this.content = content;
            this.version = version;
            return this;
        }

        public UpdateDialogBuilder setRefuseButton(String text, View.OnClickListener listener) {
            refuseText = text;
            refuseListener = listener;
            return this;
        }

        public UpdateDialogBuilder setUpdateButton(String text, View.OnClickListener listener) {
            updateText = text;
            updateListener = listener;
            return this;
        }

        public UpdateDialogBuilder setConfirmButton(String text, View.OnClickListener listener) {
            confirmText = text;
            confirmListener = listener;
            return this;
        }

        public UpdateDialog createSingleButtonDialog() {
            // Single-button mode hides the refuse button and gives the update button the confirm
            // text and listener.
            contentView.findViewById(R.id.tv_refuse).setVisibility(View.GONE);
            contentView.findViewById(R.id.tv_updata).setOnClickListener(confirmListener);
            if(confirmText !=null){
                ((TextView)contentView.findViewById(R.id.tv_updata)).setText(confirmText);
            }else {
                ((TextView)contentView.findViewById(R.id.tv_updata)).setText("立即更新");
            }
            applyContent();
            return dialog;
        }

        public UpdateDialog createDualButtonDialog() {
            // A null listener leaves that button doing nothing on tap.
            contentView.findViewById(R.id.tv_refuse).setOnClickListener(refuseListener);
            contentView.findViewById(R.id.tv_updata).setOnClickListener(updateListener);

            if (refuseText != null) {
                ((TextView)contentView.findViewById(R.id.tv_refuse)).setText(refuseText);
            }else{
                ((TextView)contentView.findViewById(R.id.tv_refuse)).setText("狠心拒绝");
            }
            if (updateText != null) {
                ((TextView)contentView.findViewById(R.id.tv_updata)).setText(updateText);
            }else{
                ((TextView)contentView.findViewById(R.id.tv_updata)).setText("立即更新");
            }
            applyContent();
            return dialog;
        }

        private void applyContent() {
            // A null content or version keeps whatever text the layout already has.
            if (content != null)
                ((TextView) contentView.findViewById(R.id.tv_content_update)).setText(content);
            if (version != null)
                ((TextView) contentView.findViewById(R.id.tv_version)).setText(version);
            // Sets the same inflated view as the whole dialog content.
            dialog.setContentView(contentView);
            // The back key can still close the dialog.
            dialog.setCancelable(true);
            // 按空白处不能取消
            dialog.setCanceledOnTouchOutside(false);
        }

    }
}
