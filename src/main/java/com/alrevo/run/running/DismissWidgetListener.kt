/*
 * Click listener that dismisses the given CommonDialog, which must be non-null when clicked.
 */
package com.alrevo.run.running

import android.view.View
import com.alrevo.run.widget.CommonDialog

class DismissWidgetListener(private val commonDialog: CommonDialog?) : View.OnClickListener {

  override fun onClick(view: View?) {
    commonDialog!!.dismiss()
  }
}
