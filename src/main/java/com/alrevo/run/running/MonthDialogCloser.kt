package com.alrevo.run.running

import android.app.Dialog
import android.view.View

/**
 * Close button of the month picker: dismisses the dialog.
 */
class MonthDialogCloser(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
