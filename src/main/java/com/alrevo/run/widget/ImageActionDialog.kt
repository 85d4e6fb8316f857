/*
 * Shows a bottom dialog with save, share and cancel buttons. Save and share pass "save" or "share"
 * to the what callback and then dismiss, while cancel only dismisses. The buttons are looked up on
 * contentView after inflateContent, and the safe calls skip any view that is not found.
 */
package com.alrevo.run.widget

import android.content.Context
import android.view.View
import com.alrevo.run.R
import com.alrevo.run.base.dialog.BottomDialog

class ImageActionDialog(context: Context, what:(String) -> Unit) : BottomDialog(context) {

    init {
        applyBottomLayout()
        inflateContent(R.layout.dialog_images)
        contentView?.findViewById<View>(R.id.btn_image_save)?.setOnClickListener {
            what.invoke("save")
            dismiss()
        }
        contentView?.findViewById<View>(R.id.btn_image_share)?.setOnClickListener {
            what.invoke("share")
            dismiss()
        }
        contentView?.findViewById<View>(R.id.btn_cancel)?.setOnClickListener { dismiss() }
    }

}
