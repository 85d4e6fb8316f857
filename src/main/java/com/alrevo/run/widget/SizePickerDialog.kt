/*
 * Shows a bottom dialog with one wheel of sizes from S to XXXXL, hands the chosen label to the
 * listener when confirm is tapped, then cancels the dialog.
 */
package com.alrevo.run.widget

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import com.alrevo.run.R

class SizePickerDialog(mContext: Activity, listener: (String) -> Unit) : Dialog(mContext, R.style.AppDialog_tans_Bottom) {

    private val activity: Activity

    val sizes = arrayOf("S", "M", "L", "XL", "XXL", "XXXL", "XXXXL")

    private var sizeWheel: WheelViewSelected? = null
    private var confirmButton: Button? = null

    init {
        activity = mContext
        window.requestFeature(Window.FEATURE_NO_TITLE)
        window.setGravity(Gravity.BOTTOM)
        window.setBackgroundDrawable(ColorDrawable(Color.parseColor("#00000000")))

        val contentView = layoutInflater.inflate(R.layout.dialog_cloth_change_size, null)
        val window = activity.windowManager
        val width = window.defaultDisplay.width
        super.setContentView(contentView, LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT))

        // The offset here and the -2 in the confirm handler use the same value 2, so changing one
        // means changing the other.
        sizeWheel = findViewById<View>(R.id.dialog_cloth_change_size_wheel) as WheelViewSelected?
        sizeWheel?.setOffset(2)
        sizeWheel?.setItems(sizes.toMutableList())
        sizeWheel?.setSeletion(2)

        confirmButton = findViewById<View>(R.id.dialog_cloth_change_size_confirm) as Button?
        confirmButton?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // selectedIndex is reduced by 2, matching the wheel's offset of 2, to index sizes.
                listener(sizes[sizeWheel?.selectedIndex!! - 2])
                cancel()
            }

        })

    }

    fun setSelectedSize(size: String) {
        // indexOf returns -1 for a label not in sizes, and that value is passed to setSeletion as
        // is.
        val index = sizes.indexOf(size)
        sizeWheel?.setSeletion(index)
    }

}
