/*
 * Shows plain text in a dialog that closes itself after a set time, three seconds by default. Each
 * showToast call queues a delayed dismiss message and replaces any pending one. The handler
 * dismisses only if the dialog is showing and the activity is not finishing. The shorter overloads
 * fill in the default duration and an empty listener.
 */
package com.alrevo.run.base.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Message
import android.widget.TextView
import com.alrevo.run.R

/**
 * 文件描述：一个纯文本的提示Dialog
 */
class ToastDialog(context: Context) : Dialog(context, R.style.AppDialog) {

    companion object {
        private val WHAT_DISMISS = 0x30000
        private val TOAST_DURATION = 3000
    }

    private var activityContext : Context? = null

    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == ToastDialog.WHAT_DISMISS) {
                if (this@ToastDialog.isShowing && !(activityContext as Activity).isFinishing) {
                    this@ToastDialog.dismiss()
                }
            }
        }
    }

    private var onDismissAction: () -> Unit = {}

    init {
        activityContext = context
        setContentView(R.layout.dialog_toast)
        setCancelable(false)
        setCanceledOnTouchOutside(true)

        // Clearing the pending message here keeps an early dismiss from leaving a timeout that
        // would fire against a later showing.
        setOnDismissListener {
            onDismissAction.invoke()
            handler.removeMessages(ToastDialog.WHAT_DISMISS)
        }
    }

    /**
     * The duration is in milliseconds and is converted to Long for the handler, so the default
     * 3000 dismisses the dialog three seconds after the call.
     */
    fun showToast(content: CharSequence?, duration: Int = ToastDialog.TOAST_DURATION, listener: () -> Unit) {
        findViewById<TextView>(R.id.toast_content).text = content
        handler.removeMessages(ToastDialog.WHAT_DISMISS)
        handler.sendEmptyMessageDelayed(ToastDialog.WHAT_DISMISS, duration.toLong())
        onDismissAction = listener
        show()
    }

    fun showToast(charSequence: CharSequence?) = showToast(charSequence, ToastDialog.TOAST_DURATION, {})

    fun showToast(charSequence: CharSequence?, listener: () -> Unit) =
            showToast(charSequence, ToastDialog.TOAST_DURATION, listener)


    override fun show() {
        if (!(activityContext as Activity).isFinishing) {
            super.show()
        }
    }
}
