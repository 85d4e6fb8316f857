package com.alrevo.run.running

import android.app.Dialog
import android.view.View

class DialogDismissListener(private val dialog: Dialog?) : View.OnClickListener {

  override fun onClick(view: View?) {
    // A null dialog throws on click, so pass a dialog that exists.
    dialog!!.dismiss()
  }
}
