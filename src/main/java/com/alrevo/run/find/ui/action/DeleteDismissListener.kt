/*
 * Click listener that closes a dialog: it dismisses it, then calls its onDestroy.
 */
package com.alrevo.run.find.ui.action

import android.view.View
import com.alrevo.run.widget.CommonDialog

class DeleteDismissListener(private val dialog: CommonDialog?) : View.OnClickListener {

    override fun onClick(view: View?) {
        dialog?.dismiss()
        dialog?.onDestroy()
    }
}
