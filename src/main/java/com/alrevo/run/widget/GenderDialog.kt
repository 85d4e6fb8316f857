/*
 * Bottom sheet for picking a gender: init inflates R.layout.dialog_sex into the BottomDialog and
 * wires three buttons, where btn_man and btn_female run the matching constructor callback and then
 * dismiss, and btn_cancel only dismisses. selectSex only recolors the two buttons to mark a
 * current value and never invokes the callbacks.
 */
package com.alrevo.run.widget

import android.content.Context
import android.view.View
import android.widget.Button

import com.alrevo.run.R
import com.alrevo.run.base.dialog.BottomDialog

class GenderDialog(private val ownerContext: Context, man:()->Unit, female: () -> Unit) : BottomDialog(ownerContext) {
    init{
        applyBottomLayout()
        // Must run before the lookups below, which search contentView and silently skip any button
        // the layout lacks.
        inflateContent(R.layout.dialog_sex)

        contentView?.findViewById<View>(R.id.btn_cancel)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                this@GenderDialog.dismiss()
            }
        })

        contentView?.findViewById<View>(R.id.btn_man)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The callback runs while the dialog is still showing; dismissal follows it.
                man()
                this@GenderDialog.dismiss()
            }
        })

        contentView?.findViewById<View>(R.id.btn_female)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                female()
                this@GenderDialog.dismiss()
            }
        })
    }


    /**
     * 0 marks man with color_FF6300 and grays female, 1 does the reverse, and any other value,
     * such as -1, gets the same coloring as 0.
     */
    fun selectSex(sex: Int){
        when(sex){
            0 ->{
                (findViewById(R.id.btn_man)as Button).setTextColor(ownerContext.resources.getColor(R.color.color_FF6300))
                (findViewById(R.id.btn_female)as Button).setTextColor(ownerContext.resources.getColor(R.color.color_nine_gray))
            }
            1 ->{
                (findViewById(R.id.btn_female)as Button).setTextColor(ownerContext.resources.getColor(R.color.color_FF6300))
                (findViewById(R.id.btn_man)as Button).setTextColor(ownerContext.resources.getColor(R.color.color_nine_gray))
            }
            else -> {
                (findViewById(R.id.btn_man)as Button).setTextColor(ownerContext.resources.getColor(R.color.color_FF6300))
                (findViewById(R.id.btn_female)as Button).setTextColor(ownerContext.resources.getColor(R.color.color_nine_gray))
            }
        }
    }

}
