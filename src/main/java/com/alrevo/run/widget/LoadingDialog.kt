/*
 * Modal spinner dialog: init sets the layout, onCreate captures the frame animation of
 * iv_progress, show starts it, and the wrapped dismiss listener stops it.
 */
package com.alrevo.run.widget

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.widget.ImageView

import com.alrevo.run.R

class LoadingDialog(private val activity: Activity) : Dialog(activity, R.style.AppDialog_Trans) {
    init {
        setContentView(R.layout.dialog_progress)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    /**
     * Returns this so calls can be chained, e.g. LoadingDialog(a).setDismissable(true).show().
     */
    fun setDismissable(able:Boolean): LoadingDialog {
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
        // Skips finishing activities and repeat calls; super.show() triggers onCreate the first
        // time, so animation is initialized before start().
        if (!activity.isFinishing && !isShowing) {
            super.show()
            animation.start()
        }
    }

    override fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        super.setOnDismissListener(DialogInterface.OnDismissListener { dialog ->
            if (::animation.isInitialized) animation.stop()
            listener?.onDismiss(dialog)
        })
    }
}
