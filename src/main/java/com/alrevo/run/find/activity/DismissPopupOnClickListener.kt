/*
 * Click listener that closes the held popup window on click; a null popup or one that is already
 * hidden is left alone.
 */
package com.alrevo.run.find.activity

import android.view.View
import android.widget.PopupWindow

internal class DismissPopupOnClickListener(private val popupWindow: PopupWindow?) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss()
        }
    }
}
