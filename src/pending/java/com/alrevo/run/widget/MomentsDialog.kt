package com.alrevo.run.widget

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout

import com.alrevo.run.R

/**
 * Bottom sheet with two actions. Each action runs its callback first, then dismisses the sheet.
 */
class MomentsDialog(context: Activity, camera:()->Unit,photos:()->Unit) : Dialog(context,R.style.AppDialog_tans_Bottom) {

    init {
        // Window features must be requested before any content view is set, so this stays first in
        // init.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        window.setGravity(Gravity.BOTTOM)
        window.setBackgroundDrawable(ColorDrawable(Color.parseColor("#00000000")))
        val view = layoutInflater.inflate(R.layout.dialog_moments, null)
        val wm = context.windowManager
        val d = wm.defaultDisplay
        // Width comes from the default display so the sheet spans the full screen.
        val width = d.width
        val height = ViewGroup.LayoutParams.MATCH_PARENT
        super.setContentView(view, LinearLayout.LayoutParams(width, height))
        // The lookups are null-safe, so a button absent from the layout simply gets no handler.
        val cancelBtn = findViewById<View>(R.id.btn_cancel)
        cancelBtn?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                this@MomentsDialog.cancel()
                this@MomentsDialog.dismiss()
            }
        })
        // btn_chat_manage runs camera; btn_event_manage runs photos.
        findViewById<View>(R.id.btn_chat_manage)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                camera()
                this@MomentsDialog.dismiss()
            }
        })
        findViewById<View>(R.id.btn_event_manage)?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                photos()
                this@MomentsDialog.dismiss()
            }
        })
    }
}
