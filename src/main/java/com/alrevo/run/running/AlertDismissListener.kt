/*
 * Click listener that dismisses the AlertDialog held in the ref, read at click time.
 */
package com.alrevo.run.running

import android.app.AlertDialog
import android.view.View
import kotlin.jvm.internal.Ref

class AlertDismissListener(private val dialogRef: Ref.ObjectRef<AlertDialog>) : View.OnClickListener {

  override fun onClick(view: View?) {
    dialogRef.element.dismiss()
  }
}
