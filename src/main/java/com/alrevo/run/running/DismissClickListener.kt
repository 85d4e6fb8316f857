/*
 * Dismisses the given dialog on click and then calls its onDestroy; a null dialog is ignored.
 */
package com.alrevo.run.running

import android.view.View
import com.alrevo.run.widget.CommonDialog

class DismissClickListener(val dialog: CommonDialog?) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog?.dismiss()
        dialog?.onDestroy()
    }
}
