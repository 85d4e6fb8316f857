package com.alrevo.run.running

import android.app.AlertDialog
import android.view.View
import kotlin.jvm.internal.Ref

/**
 * The element is read at click time and must then be an AlertDialog, otherwise the cast throws.
 */
class DialogDismissListener(private val dialogRef: Ref.ObjectRef<*>) : View.OnClickListener {
    override fun onClick(v: View?) {
        (dialogRef.element as AlertDialog).dismiss()
    }
}
