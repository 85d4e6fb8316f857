/*
 * Click listener that dismisses the held dialog and then calls its onDestroy; a null dialog
 * ignores clicks.
 */
package com.alrevo.run.mine.view.dynamicdetail

import android.view.View
import com.alrevo.run.widget.CommonDialog

internal class DialogDismissClickHandler(private val dialog: CommonDialog?) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog?.dismiss()
        dialog?.onDestroy()
    }


}
