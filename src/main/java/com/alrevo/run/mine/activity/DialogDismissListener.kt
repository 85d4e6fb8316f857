/*
 * Click listener that dismisses whatever dialog the shared Ref holds at click time, and does
 * nothing while it is null.
 */
package com.alrevo.run.mine.activity

import android.app.AlertDialog
import android.view.View

import kotlin.jvm.internal.Ref

internal class DialogDismissListener(private val dialogRef: Ref.ObjectRef<AlertDialog>) : View.OnClickListener {
    override fun onClick(view: View) {
        dialogRef.element?.dismiss()
    }
}
