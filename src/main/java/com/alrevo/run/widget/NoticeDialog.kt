/*
 * Shows a text notice in a dialog that back presses and outside touches cannot cancel, and that
 * closes itself three seconds after showNotice. The timer is a message on the dialog's own
 * Handler. The dismiss listener runs the caller's callback and drops any pending message. The
 * context must be an Activity, because show and the timed dismiss cast it to check isFinishing.
 */
package com.alrevo.run.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.alrevo.run.R

/**
 * 弹出提醒
 */
class NoticeDialog(private val context: Context) : Dialog(context, R.style.dialogActivityNotGray) {

    private val handler:Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == dismissMessage && isShowing) {
                // Skips the dismiss once the Activity is finishing; a context that is not an
                // Activity makes this cast throw.
                if (!(this@NoticeDialog.context as Activity).isFinishing) dismiss()
            }
        }
    }
    private var listener:() -> Unit = {}

    init {
        setContentView(R.layout.event_notice_layout)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setOnDismissListener {
            listener.invoke()
            handler.removeMessages(dismissMessage)
        }
    }

    fun showNotice(sequence: CharSequence?, listener:() -> Unit) {
        val textView:TextView = findViewById<View>(R.id.event_notice_txt) as TextView
        textView.text = sequence
        // Clearing first restarts the timer, so a second showNotice within three seconds still
        // gets the full 3000 ms.
        handler.removeMessages(dismissMessage)
        handler.sendEmptyMessageDelayed(dismissMessage, dismissDelay)
        this.listener = listener
        show()
    }

    override fun show() {
        if (!(context as Activity).isFinishing) super.show()
    }

    /**
     * Builds a notice showing a custom view above a single button; the button's listener decides
     * when the dialog closes.
     */
    class Builder(private val context: Context) {
        private var view: View? = null
        private var buttonText = ""
        private var buttonListener: View.OnClickListener? = null

        fun setCustomView(view: View?) = apply { this.view = view }

        fun setSingleButton(text: String, listener: View.OnClickListener) = apply {
            buttonText = text
            buttonListener = listener
        }

        fun buildSingleButtonDialog() = NoticeDialog(context).apply {
            // This layout replaces event_notice_layout from init, while the non-cancelable
            // settings from init stay in force.
            setContentView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                view?.let { addView(it) }
                addView(Button(context).apply {
                    text = buttonText
                    setOnClickListener(buttonListener)
                })
            })
        }
    }

    companion object {
        private const val dismissMessage = 0x30000
        private const val dismissDelay = 3000L
    }
}
