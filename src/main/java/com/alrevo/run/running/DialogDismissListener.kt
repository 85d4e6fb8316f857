package com.alrevo.run.running

import android.app.Dialog
import android.view.View
import kotlin.jvm.internal.Ref

/**
 * The element is read at click time and must then be a dialog, otherwise the cast throws.
 */
class DialogDismissListener(private val dialogRef: Ref.ObjectRef<*>) : View.OnClickListener {
    // A null dialog throws on click, so pass a dialog that exists.
    constructor(dialog: Dialog?) : this(Ref.ObjectRef<Dialog?>().apply { element = dialog })

    override fun onClick(v: View?) {
        (dialogRef.element as Dialog).dismiss()
    }
}
