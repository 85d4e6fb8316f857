/*
 * Wraps the dialog_alert layout as an alert with an optional title, content text and up to two
 * buttons, each set through chained setters that return the same dialog. Every setter makes its
 * view visible as it fills it, so parts that are never set keep the visibility the layout gives
 * them. Each button click runs the caller's listener first and then dismisses the dialog. Touches
 * outside the dialog do not cancel it.
 */
package com.alrevo.run.base.dialog

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.alrevo.run.R

/**
 * 文件描述：提示框Dialog封装
 */
class CommonAlertDialog(vContext: Activity, theme: Int = R.style.AppDialog) : Dialog(vContext, theme) {

    private val activity: Activity
    private val rootView: View
    private val splitLine: View
    private val firstButton: TextView
    private val secondButton: TextView
    private val contentText: TextView
    private val titleText: TextView

    init {
        setCanceledOnTouchOutside(false)
        // The view is inflated with a null parent and attached by setContentView before the
        // lookups below, which resolve ids from dialog_alert.
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null, false)
        setContentView(rootView)
        this.activity = vContext
        this.splitLine = rootView.findViewById(R.id.dialog_split)
        this.firstButton = rootView.findViewById(R.id.first_btn)
        this.secondButton = rootView.findViewById(R.id.second_btn)
        this.contentText = rootView.findViewById(R.id.alert_content)
        this.titleText = rootView.findViewById(R.id.alert_title)
    }

    //region 设置按钮内容及事件Api
    fun setPositiveButton(charSequence: CharSequence, listener: () -> Unit): CommonAlertDialog {
        firstButton.visibility = View.VISIBLE
        firstButton.text = charSequence
        // The listener runs before dismiss, so it still sees the dialog as showing. Calling a
        // button setter again replaces both the text and the click handler.
        firstButton.setOnClickListener {
            listener.invoke()
            dismiss()
        }

        return this
    }

    fun setPositiveButton(resId: Int, listener: () -> Unit): CommonAlertDialog {
        firstButton.visibility = View.VISIBLE
        firstButton.text = context.getString(resId)
        firstButton.setOnClickListener {
            listener.invoke()
            dismiss()
        }

        return this
    }

    fun setSecondButton(charSequence: CharSequence, listener: () -> Unit): CommonAlertDialog {
        // Showing the second button also reveals the split line. No setter hides either one again,
        // so once shown they stay visible.
        splitLine.visibility = View.VISIBLE
        secondButton.visibility = View.VISIBLE
        secondButton.text = charSequence
        secondButton.setOnClickListener {
            listener.invoke()
            dismiss()
        }

        return this
    }

    fun setSecondButton(resId: Int, listener: () -> Unit): CommonAlertDialog {
        splitLine.visibility = View.VISIBLE
        secondButton.visibility = View.VISIBLE
        secondButton.text = context.getString(resId)
        secondButton.setOnClickListener {
            listener.invoke()
            dismiss()
        }

        return this
    }
    //endregion

    fun setDismissible(dismissible: Boolean): CommonAlertDialog {
        // This governs back-key cancelling. Outside touches were switched off in init, and this
        // call does not turn them back on.
        setCancelable(dismissible)
        return this
    }

    fun setContentText(charSequence: CharSequence?): CommonAlertDialog {
        contentText.visibility = View.VISIBLE
        contentText.text = charSequence
        return this
    }

    fun setContentText(resId: Int): CommonAlertDialog {
        contentText.visibility = View.VISIBLE
        contentText.text = context.getString(resId)
        return this
    }

    fun setTitleText(charSequence: CharSequence?): CommonAlertDialog {
        titleText.visibility = View.VISIBLE
        titleText.text = charSequence
        return this
    }

    fun setTitleText(resId: Int): CommonAlertDialog {
        titleText.visibility = View.VISIBLE
        titleText.text = context.getString(resId)
        return this
    }

    override fun show() {
        // Skips showing while the activity passed in is finishing, so a late call does nothing.
        if (!activity.isFinishing) {
            super.show()
        }
    }
}
