/*
 * Builds a bottom-anchored dialog that shows the size-tips layout across the display width and
 * closes when its confirm button is tapped. All setup runs in the constructor, so callers only
 * need show().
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

class SizeTipsDialog
/**
 * 尺码提示对话框，从底部弹出，宽度与屏幕一致
 *
 * @param mContext 显示对话框的activity
 */
(private val mContext: Activity) : Dialog(mContext, R.style.AppDialog_tans_Bottom) {

    init {

        // Must run before setContentView below, since requesting a window feature after content is
        // set throws.
        window!!.requestFeature(Window.FEATURE_NO_TITLE)
        window!!.setGravity(Gravity.BOTTOM)
        window!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#00000000")))
        val root = layoutInflater.inflate(R.layout.dialog_size_tips, null)
        val wm =  mContext.getWindowManager();
        val d = wm.getDefaultDisplay();

        val width:Int = d.getWidth();
        super.setContentView(root, LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT))


        val button_confirm: Button = findViewById(R.id.dialog_size_tips_confirm)
        button_confirm.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // cancel() dismisses the dialog and also triggers any registered cancel listener.
                cancel()
            }

        })

    }


}
