/*
 * Dismisses, then destroys, the wrapped dialog when clicked; a null dialog makes the click do
 * nothing.
 */
package com.alrevo.run.mine.view.dynamicdetail

import android.view.View

import com.alrevo.run.widget.CommonDialog

class DeleteDialogDismissListener(private val mDialog: CommonDialog?) : View.OnClickListener {
    override fun onClick(v: View?) {
        mDialog?.dismiss()
        mDialog?.onDestroy()
    }

}
