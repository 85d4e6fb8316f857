/*
 * initViews must run first; it builds the view tree and the layout params without attaching them,
 * so before it, show, hide and dismiss do nothing. The first show attaches the window, and later
 * calls only make it visible. hide leaves the window attached but GONE. dismiss detaches it and
 * clears added, so a later show attaches the same view again at its last position.
 */
package com.alrevo.run.find.ui

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * One step of the permission guide: a window floating over the system settings screens with a
 * title, a detail line (none for -1), a picture and a left (none for -1) and a right button. It
 * can be dragged.
 */
class FloatingWindowController {

    interface OnButtonClickListener {
        fun onLeftClick()

        fun onRightClick()
    }

    private var windowManager: WindowManager? = null
    private var window: FloatingWindow? = null
    private val params = WindowManager.LayoutParams()
    /**
     * True between the addView in show and the removeView in dismiss; it keeps show from adding
     * the view twice and limits layout updates to an attached view.
     */
    private var added = false

    fun initViews(context: Context, titleId: Int, detailId: Int, imageId: Int, leftId: Int, rightId: Int, listener: OnButtonClickListener) {
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val root = FloatingWindow(context)
        root.orientation = LinearLayout.VERTICAL
        root.addView(TextView(context).apply { setText(titleId) })
        if (detailId != -1) root.addView(TextView(context).apply { setText(detailId) })
        root.addView(ImageView(context).apply { setImageResource(imageId) })
        val buttons = LinearLayout(context)
        if (leftId != -1) buttons.addView(Button(context).apply { setText(leftId); setOnClickListener { listener.onLeftClick() } })
        buttons.addView(Button(context).apply { setText(rightId); setOnClickListener { listener.onRightClick() } })
        root.addView(buttons)
        root.setOnTouchHandler(object : OnTouchHandler {
            override fun onTouchMove(offsetX: Float, offsetY: Float) {
                // Offsets are truncated on each move: three moves of 0.6 px leave params.x
                // unchanged, and a move of 12.7 adds 12.
                params.x += offsetX.toInt()
                params.y += offsetY.toInt()
                // Before show attaches the view, moves only add up in params and take effect at
                // addView.
                if (added) windowManager!!.updateViewLayout(root, params)
            }

            override fun onTouchUp() {
            }
        })
        // On API 26 and above, overlay windows must use TYPE_APPLICATION_OVERLAY, and older
        // versions use TYPE_PHONE; either type needs the draw-over-other-apps permission.
        params.type = if (Build.VERSION.SDK_INT >= 26) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_PHONE
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        params.format = PixelFormat.TRANSLUCENT
        params.width = WindowManager.LayoutParams.WRAP_CONTENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        // With CENTER gravity, params.x and params.y are offsets from the screen centre, and the
        // drag handler adds to them.
        params.gravity = Gravity.CENTER
        window = root
    }

    fun show() {
        val view = window ?: return
        view.visibility = View.VISIBLE
        if (!added) {
            windowManager!!.addView(view, params)
            added = true
        }
    }

    fun hide() {
        window?.visibility = View.GONE
    }

    fun dismiss() {
        if (added) {
            windowManager!!.removeView(window)
            added = false
        }
    }
}
