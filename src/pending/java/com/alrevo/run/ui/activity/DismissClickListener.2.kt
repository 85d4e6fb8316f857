package com.alrevo.run.ui.activity

import android.app.Dialog
import android.view.View

/**
 * Dismisses the given dialog on any click; the clicked view is ignored.
 */
internal class DismissClickListener(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
