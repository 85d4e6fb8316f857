/*
 * Closes the Dialog it was built with whenever its view is clicked.
 */
package com.alrevo.run.ui.activity

import android.app.Dialog
import android.view.View

internal class DismissClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
