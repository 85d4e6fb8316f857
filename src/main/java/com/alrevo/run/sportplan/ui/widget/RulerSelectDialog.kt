/*
 * Shows a dialog pinned to the bottom of the screen with a horizontal ruler for picking a number,
 * and mirrors the ruler's value into a text label. The init block must run initWindow before
 * setLayout, because setLayout uses the full-width layout params that initWindow stores in
 * contentLayoutParams. Callers may then call setRange and setTitle. On confirm, the label's text
 * is parsed and passed to the listener, not the stored value.
 */
package com.alrevo.run.sportplan.ui.widget

import android.app.Dialog
import android.content.Context
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.mine.view.widget.HorizontalScaleRulerView
import com.alrevo.run.util.UiUtils

/**
 * 标尺选择dialog
 */
class RulerSelectDialog(context: Context, listener: (value: Int) -> Unit) : Dialog(context, R.style.dialogNoBg) {
    /**
     * Holds the last value from the ruler or from setRange; it starts at 60, inside the default
     * range of 1 to 200.
     */
    private var value: Float = 60F
    /**
     * Sets the label format: false truncates, so 60.7 shows as "60"; true shows "60.7".
     */
    private var decimal: Boolean = false
    private var contentView: View? = null
    private var contentLayoutParams: ViewGroup.LayoutParams? = null

    init {
        initWindow()
        setLayout(R.layout.dialog_ruler_select)
        findViewById<HorizontalScaleRulerView>(R.id.dialog_ruler_select_view)
                .setScaleStyle(
                        UiUtils.dpToPx(10F), UiUtils.dpToPx(32F),
                        UiUtils.dpToPx(24F), UiUtils.dpToPx(14F),
                        UiUtils.dpToPx(9F), UiUtils.dpToPx(12F)
                )
        findViewById<HorizontalScaleRulerView>(R.id.dialog_ruler_select_view)
                .setValues(value, 1F, 200F, 10)
        findViewById<HorizontalScaleRulerView>(R.id.dialog_ruler_select_view).setValueChangeListener(
                object : HorizontalScaleRulerView.OnValueChangeListener {
                    override fun onValueChanged(value: Float) {
                        this@RulerSelectDialog.value = value
                        val str = if (decimal) value.toString() else value.toInt().toString()
                        findViewById<TextView>(R.id.dialog_ruler_select_value).text = str
                    }
                }
        )
        findViewById<TextView>(R.id.dialog_ruler_select_confirm).setOnClickListener {
            // A label of "0" keeps the dialog open and skips the listener, so zero is never
            // delivered.
            if (findViewById<TextView>(R.id.dialog_ruler_select_value).text.toString().toInt()==0 ){
                return@setOnClickListener
            }
            dismiss()
            listener(findViewById<TextView>(R.id.dialog_ruler_select_value).text.toString().toInt())
        }
    }

    /**
     * Replaces the ruler's range and current value, and writes the label directly in the same
     * format as the ruler callback. Unlike the other setters, it does not return the dialog.
     */
    fun setRange(value: Float, min: Float, max: Float, scale: Int) {
        this.value = value
        findViewById<HorizontalScaleRulerView>(R.id.dialog_ruler_select_view)
                .setValues(value, min, max, scale)
        if (decimal) {
            findViewById<TextView>(R.id.dialog_ruler_select_value).text = value.toString()
        } else {
            findViewById<TextView>(R.id.dialog_ruler_select_value).text = value.toInt().toString()
        }
    }

    fun setTitle(title: String): RulerSelectDialog {
        findViewById<TextView>(R.id.dialog_ruler_select_title).text = title
        return this
    }

    /**
     * 自定义布局
     */
    fun setLayout(layoutRes: Int): RulerSelectDialog {
        // The view is inflated without a parent. Once initWindow has run, the stored params give
        // the content the full screen width and let its height wrap.
        contentView = LayoutInflater.from(context).inflate(layoutRes, null)
        if (contentLayoutParams != null) {
            setContentView(contentView, contentLayoutParams)
        } else {
            setContentView(contentView)
        }
        return this
    }

    /**
     * 调整dialog背景大小
     *
     */
    fun initWindow(): RulerSelectDialog {
        val metrics = DisplayMetrics()
        val dm = this.getContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Fills metrics with the display size in pixels, which sets the content width below.
        dm.defaultDisplay.getMetrics(metrics)
        setCanceledOnTouchOutside(true)
        val params = android.view.WindowManager.LayoutParams()
        params.x = 0
        params.y = -1000
        params.gravity = Gravity.BOTTOM
        // Replacing the window attributes with fresh params anchors the dialog to the bottom of
        // the screen.
        window.attributes = params
        contentLayoutParams = ViewGroup.LayoutParams(metrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT)
        return this
    }
}
