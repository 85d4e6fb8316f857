/*
 * Transient tip dialog that shows an icon and message and dismisses itself after 2000 ms.
 * setIconAndMessage only stores values, which show copies into the views that onCreate binds, so
 * it must be called before show; a later call does not change a visible dialog.
 */
package com.alrevo.run.widget

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.widget.ImageView
import android.widget.TextView

import com.alrevo.run.R

class TipDialog(private val activity: Activity) : Dialog(activity, R.style.AppDialog_Trans) {

    init {
        setContentView(R.layout.cover_option)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    fun setDismissable(able: Boolean): TipDialog {
        setCancelable(able)
        setCanceledOnTouchOutside(able)
        return this
    }

    private var icon: ImageView? = null
    private var tip: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        icon = findViewById(R.id.iv_icon) as ImageView
        tip = findViewById(R.id.tv_tip) as TextView?
    }

    override fun show() {
        if (!activity.isFinishing && !isShowing) {
            super.show()
            // The views are non-null here because super.show() ran onCreate on first display.
            icon!!.setImageResource(iconRes)
            tip!!.text = message
            val handler = Handler()
            // Kept so a pending auto-dismiss can be removed when the window detaches; each show
            // creates a new Handler and replaces the reference.
            dismissHandler = handler
            handler.postDelayed(object : Runnable {
                override fun run() {
                    dismiss()
                }

            }, 2000)
        }
    }

    private var iconRes: Int = R.drawable.coverstory_home_icon_love_pressed
    private var message: String = ""
    private var dismissHandler: Handler? = null

    override fun onDetachedFromWindow() {
        // Clears the delayed dismiss so it cannot run after the window is gone.
        dismissHandler?.removeCallbacksAndMessages(null)
        super.onDetachedFromWindow()
    }


    fun setIconAndMessage(iconRes: Int, message: String) {
        this.iconRes = iconRes
        this.message = message
    }

    override fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        super.setOnDismissListener(listener)
    }
}
