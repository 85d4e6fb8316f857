/*
 * Shows a result icon and message that close themselves after a delay, two seconds by default.
 * Each showResult call queues a delayed message on the dialog's handler before showing. When the
 * message arrives, the handler dismisses the dialog if it is still up and the activity is not
 * finishing. Dismissal from any path runs the listener from the latest call and drops any pending
 * timeout.
 */
package com.alrevo.run.base.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Message
import android.widget.ImageView
import android.widget.TextView
import com.alrevo.run.R

/**
 * 文件描述：用以提交结果反馈的封装
 */
class ResultDialog(context: Context) : Dialog(context, R.style.dialogActivityNotGray) {

    companion object {
        /**
         * This is the message code the handler matches, and removeMessages uses it to cancel a
         * pending timeout.
         */
        private val WHAT_DISMISS = 0x30000
        private val DISMISS_DELAY = 2000
    }

    private var activityContext : Context? = null

    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == WHAT_DISMISS) {
                if (this@ResultDialog.isShowing && !(activityContext as Activity).isFinishing) {
                    this@ResultDialog.dismiss()
                }
            }
        }
    }

    /**
     * Each showResult call replaces this, so only the latest listener runs on dismiss. It does
     * nothing by default.
     */
    private var onDismissAction: () -> Unit = {}

    init {
        activityContext = context

        setContentView(R.layout.dialog_submit_result)
        setCancelable(false)
        // An outside touch can close the dialog before the timeout, which runs the same dismiss
        // listener.
        setCanceledOnTouchOutside(true)

        setOnDismissListener {
            onDismissAction.invoke()
            handler.removeMessages(WHAT_DISMISS)
        }
    }

    fun showResult(textResId: Int, delay: Long = DISMISS_DELAY.toLong(), imgResId: Int, listener: () -> Unit) {
        findViewById<TextView>(R.id.result_text).setText(textResId)
        findViewById<ImageView>(R.id.result_icon).setImageResource(imgResId)
        // The timeout is queued before show(). Calling again while one is pending replaces it, so
        // the new result gets its full delay.
        handler.removeMessages(WHAT_DISMISS)
        handler.sendEmptyMessageDelayed(WHAT_DISMISS, delay)
        onDismissAction = listener
        show()
    }

    fun showResult(text: String, delay: Long = DISMISS_DELAY.toLong(), imgResId: Int, listener: () -> Unit) {
        findViewById<TextView>(R.id.result_text).text = text
        findViewById<ImageView>(R.id.result_icon).setImageResource(imgResId)
        handler.removeMessages(WHAT_DISMISS)
        handler.sendEmptyMessageDelayed(WHAT_DISMISS, delay)
        onDismissAction = listener
        show()
    }

    override fun show() {
        if (!(activityContext as Activity).isFinishing) {
            super.show()
        }
    }
}
