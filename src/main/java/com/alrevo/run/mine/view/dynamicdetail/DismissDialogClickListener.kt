/*
 * Click handler that dismisses the given CommonDialog and then calls its onDestroy; with a null
 * dialog, clicks do nothing.
 */
package com.alrevo.run.mine.view.dynamicdetail

import android.view.View
import com.alrevo.run.widget.CommonDialog

class DismissDialogClickListener(private val dialog: CommonDialog?) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog?.run {
            dismiss()
            onDestroy()
        }
    }
}
