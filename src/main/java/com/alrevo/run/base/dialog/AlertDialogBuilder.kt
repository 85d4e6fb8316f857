package com.alrevo.run.base.dialog

import android.app.Activity

/**
 * Builder-style front for CommonAlertDialog: title, message, a positive and a negative button.
 * Every button closes the dialog after its action runs.
 */
class AlertDialogBuilder(activity: Activity) {
    private val dialog = CommonAlertDialog(activity)

    fun setTitle(title: CharSequence) = apply { dialog.setTitleText(title) }

    fun setMessage(message: CharSequence) = apply { dialog.setContentText(message) }

    fun setPositiveButton(text: CharSequence, listener: () -> Unit) = apply { dialog.setPositiveButton(text, listener) }

    fun setNegativeButton(text: CharSequence, listener: () -> Unit) = apply { dialog.setSecondButton(text, listener) }

    fun show() = dialog.show()
}

/** The confirm dialog is the same builder. */
typealias ConfirmDialog = AlertDialogBuilder
