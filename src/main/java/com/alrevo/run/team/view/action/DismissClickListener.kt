/*
 * Click listener that closes a CommonDialog by dismissing it and then calling onDestroy; it does
 * nothing when the dialog is null.
 */
package com.alrevo.run.team.view.action

import android.view.View
import com.alrevo.run.widget.CommonDialog

class DismissClickListener(private val dialog: CommonDialog?) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog?.dismiss() //对话框取消，销毁
        dialog?.onDestroy()
    }
}
