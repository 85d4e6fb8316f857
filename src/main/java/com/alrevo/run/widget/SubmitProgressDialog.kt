/*
 * Non-cancelable progress dialog with an animated iv_progress and a settable message: onCreate
 * binds the animation, show starts it, and the wrapped dismiss listener stops it.
 */
package com.alrevo.run.widget

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.alrevo.run.R

class SubmitProgressDialog(private val activity: Activity) : Dialog(activity, R.style.AppDialog_Trans) {
    init {
        setContentView(R.layout.dialog_submit_progress)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    /**
     * Chainable; true lets back presses and outside touches close it.
     */
    fun setDismissable(able:Boolean): SubmitProgressDialog {
        setCancelable(able)
        setCanceledOnTouchOutside(able)
        return this
    }

    private lateinit var animation: AnimationDrawable
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val progressBar = findViewById(R.id.iv_progress) as ImageView
        animation = progressBar.drawable as AnimationDrawable
    }

    override fun show() {
        // super.show() runs onCreate on first display, so animation is assigned before start();
        // finishing activities and repeated calls are skipped.
        if (!activity.isFinishing && !isShowing) {
            super.show()
            animation.start()
        }
    }

    /**
     * Works before show, since init already set the content view containing tv_message.
     */
    fun setMessage(message: String) {
        (findViewById(R.id.tv_message) as TextView).text = message
    }

    override fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        super.setOnDismissListener { dialog ->
            animation.stop()
            listener?.onDismiss(dialog)
        }
    }
}
