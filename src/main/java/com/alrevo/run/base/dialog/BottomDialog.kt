/*
 * Builds a dialog anchored to the bottom of the screen through chained calls: applyBottomLayout
 * sets the window gravity to bottom and records a content size as wide as the display, and
 * inflateContent inflates a layout and sets it as content. That width reaches the content only if
 * applyBottomLayout runs before inflateContent. In the other order, the content keeps its layout's
 * own size.
 */
package com.alrevo.run.base.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.alrevo.run.R

/**
 * 文件描述：尝试封装一个底部弹出的Dialog
 */
open class BottomDialog(context: Context) : Dialog(context, R.style.AppDialog_White_Bottom) {

    /**
     * Stays null until applyBottomLayout runs, and inflateContent checks it to choose between the
     * two setContentView overloads.
     */
    private var layoutParams: ViewGroup.LayoutParams? = null
    var contentView: View? = null
        private set
    private var activityContext: Context? = context

    init {
        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }

    fun inflateContent(layoutId: Int): BottomDialog {
        contentView = LayoutInflater.from(context).inflate(layoutId, null)
        if (layoutParams != null) {
            setContentView(contentView, layoutParams)
        } else {
            setContentView(contentView)
        }
        return this
    }

    fun applyBottomLayout(): BottomDialog {
        val metrics = DisplayMetrics()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(metrics)

        setCanceledOnTouchOutside(true)
        val windowLayoutParams = WindowManager.LayoutParams()
        windowLayoutParams.x = 0 // 相对开始位置的x坐标偏移量
        windowLayoutParams.y = -1000 //相对开始位置的y坐标偏移量
        windowLayoutParams.gravity = Gravity.BOTTOM

        window.attributes = windowLayoutParams
        // The width is the display width in pixels, for example 1080 on a 1080-pixel-wide screen,
        // and the height wraps the content.
        layoutParams = ViewGroup.LayoutParams(metrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT)

        return this
    }

    override fun show() {
        // Skips super.show while the activity is finishing, so a late call does nothing.
        if (!(activityContext as Activity).isFinishing) {
            super.show()
        }
    }
}
