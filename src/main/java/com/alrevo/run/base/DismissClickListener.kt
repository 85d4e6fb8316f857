/*
 * Click listener that closes the given dialog, first dismissing it and then calling onDestroy, and
 * does nothing when the dialog is null.
 */
package com.alrevo.run.base

import android.view.View
import com.alrevo.run.widget.CommonDialog

class DismissClickListener(dialog: CommonDialog?) : View.OnClickListener {

    var dialog: CommonDialog? = null

    init {
        this.dialog = dialog
    }

    override fun onClick(view: View?) {
        dialog?.dismiss()
        dialog?.onDestroy()
    }

}
