/*
 * Builds an update prompt dialog from a layout that holds a version title, a content text and two
 * text buttons. The Builder creates the dialog and inflates the layout as soon as it is
 * constructed. The setters only record text and listeners, and create() copies them onto the views
 * and returns the dialog. Positive settings go to the tv_refuse view and negative ones to
 * tv_updata.
 */
package com.alrevo.run.widget

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alrevo.run.R

class UpdateDialog2 @SuppressLint("InflateParams")
constructor(context: Context, theme: Int) : Dialog(context, theme) {
    class Builder(context: Context) {
        private var message: String? = null
        private var title: String? = null
        private var positiveText: String? = null
        private var negativeText: String? = null
        private var positiveListener: View.OnClickListener? = null
        private var negativeListener: View.OnClickListener? = null
        /**
         * Each Builder has one dialog, so every create() call rebinds the same views and returns
         * that same instance.
         */
        private val dialog: UpdateDialog2 = UpdateDialog2(context, R.style.RunningMessageDialog)
        private val layout: View = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.dialog_layout_iot_update, null)

        /**
         * The layout is attached here already, and bindContent later sets the same view as the
         * content view again.
         */
        init {
            dialog.addContentView(layout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT))
        }

        /**
         * 设置对话框内容部分标题和内容
         */
        fun setTitleAndMessage(title: String, message: String): Builder {
            this.message = message
            this.title = title
            return this
        }

        /**
         * 设置拒绝按钮的文字和监听器
         */
        fun setPositiveButton(positiveButtonText: String,
                              listener: View.OnClickListener): Builder {
            positiveText = positiveButtonText
            positiveListener = listener
            return this
        }

        /**
         * 设置更新按钮的文字和监听器
         */
        fun setNegativeButton(negativeButtonText: String,
                              listener: View.OnClickListener): Builder {
            negativeText = negativeButtonText
            negativeListener = listener
            return this
        }

        /**
         * 绑定监听器
         */
        fun create(): UpdateDialog2 {
            // Listeners are bound even when a setter was never called; in that case null is passed
            // and that button has no click handler.
            layout.findViewById<View>(R.id.tv_refuse).setOnClickListener(positiveListener)
            layout.findViewById<View>(R.id.tv_updata).setOnClickListener(negativeListener)
            // A missing button text falls back to a built-in default label instead of the layout's
            // own text.
            if (positiveText != null) {
                (layout.findViewById<View>(R.id.tv_refuse) as TextView).text = positiveText
            } else {
                (layout.findViewById<View>(R.id.tv_refuse) as TextView).text = "狠心拒绝"
            }
            if (negativeText != null) {
                (layout.findViewById<View>(R.id.tv_updata) as TextView).text = negativeText
            } else {
                (layout.findViewById<View>(R.id.tv_updata) as TextView).text = "立即更新"
            }
            bindContent()
            return dialog
        }

        private fun bindContent() {
            // Title and message are only overwritten when they were set; otherwise the layout's
            // texts remain.
            if (message != null) {
                (layout.findViewById<View>(R.id.tv_version_content) as TextView).text = message
            }
            if (title != null) {
                (layout.findViewById<View>(R.id.tv_version) as TextView).text = title
            }
            dialog.setContentView(layout)
            // The back key cancels the dialog, but a touch outside it does not.
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(false)
        }
    }

}
