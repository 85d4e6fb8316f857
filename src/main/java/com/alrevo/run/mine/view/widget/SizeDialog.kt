/*
 * Shows a bottom dialog with six size buttons and a cancel button. Each size button passes its
 * label to the check callback and then dismisses the dialog; cancel dismisses without calling it.
 * selectSize highlights the button whose label matches and grays the others.
 */
package com.alrevo.run.mine.view.widget

import android.content.Context
import android.view.View
import android.widget.Button
import com.alrevo.run.R
import com.alrevo.run.base.dialog.BottomDialog

class SizeDialog(context: Context,check:(size:String)->Unit) :BottomDialog(context){

    private var hostContext: Context = context
    /**
     * The order must match the btns array in selectSize, because a label's index picks the button
     * to highlight.
     */
    private val sizeLabels = arrayOf("S", "M", "L", "XL", "XXL", "XXXL")

    init {
        applyBottomLayout()
        inflateContent(R.layout.dialog_events_info_size)

        // contentView is nullable; if it is null, no listeners are attached and the buttons do
        // nothing.
        contentView?.findViewById<View>(R.id.btn_cancel)?.setOnClickListener {
            dismiss()
        }
        contentView?.findViewById<View>(R.id.btn_s)?.setOnClickListener {
            check("S")
            dismiss()
        }
        contentView?.findViewById<View>(R.id.btn_m)?.setOnClickListener {
            check("M")
            dismiss()
        }
        contentView?.findViewById<View>(R.id.btn_l)?.setOnClickListener {
            check("L")
            dismiss()
        }
        contentView?.findViewById<View>(R.id.btn_xl)?.setOnClickListener {
            check("XL")
            dismiss()
        }
        contentView?.findViewById<View>(R.id.btn_xxl)?.setOnClickListener {
            check("XXL")
            dismiss()
        }
        contentView?.findViewById<View>(R.id.btn_xxxl)?.setOnClickListener {
            check("XXXL")
            dismiss()
        }
    }


    fun selectSize(size: String) {
        // An unknown label gives -1, so every button is grayed.
        val currentIndex = sizeLabels.indexOf(size)
        val btns = arrayOf<Button>(
            findViewById<Button>(R.id.btn_s),
            findViewById<Button>(R.id.btn_m),
            findViewById<Button>(R.id.btn_l),
            findViewById<Button>(R.id.btn_xl),
            findViewById<Button>(R.id.btn_xxl),
            findViewById<Button>(R.id.btn_xxxl),
        )

        for (i in btns.indices) {
            if (i == currentIndex) {
                btns[i].setTextColor(hostContext.resources.getColor(R.color.color_FF6300))
            } else {
                btns[i].setTextColor(hostContext.resources.getColor(R.color.color_nine_gray))
            }
        }
    }
}
