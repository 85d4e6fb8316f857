/*
 * Click handler that dismisses the popup held in the shared Ref box when it is showing, then calls
 * setWbReady(false) even when there is no popup.
 */
package com.alrevo.run.ui.discovery

import android.view.View
import android.widget.PopupWindow
import com.alrevo.run.base.app.BaseApplication
import kotlin.jvm.internal.Ref

internal class PopupDismissListener(private val popupWindow: Ref.ObjectRef<PopupWindow?>) : View.OnClickListener {

    override fun onClick(v: View) {
        if (popupWindow.element != null && popupWindow.element!!.isShowing) {
            popupWindow.element?.dismiss()
        }
        BaseApplication.setWbReady(false)
    }
}
