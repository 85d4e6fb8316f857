/*
 * Shows a bottom-sheet dialog that lets the user pick a number on a horizontal ruler. The ruler
 * starts at 60, with a range of 20 to 200 and a step of 10. A change listener copies each ruler
 * value into currentValue and shows it in a text view, as a decimal or an integer depending on
 * showDecimal. Confirm passes currentValue to the optional listener and then closes the dialog.
 */
package com.alrevo.run.mine.view.widget

import android.content.Context
import android.view.View
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.base.dialog.BottomDialog
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.UiUtils

/**
 * 横向刻度尺选择对话框
 * 提供底部弹出式对话框显示横向刻度尺，允许用户左右滑动选择数值
 */
class HorizontalRulerDialog(context: Context) : BottomDialog(context) {


    private var listener: OnRulerConfirmListener? = null
    /**
     * The value that confirm reports; both the ruler listener and setRulerValue overwrite it.
     */
    private var currentValue: Float = 60f // 默认值
    private var showDecimal: Boolean = false // 是否显示小数


    init {
        // 应用底部对话框样式
        applyBottomLayout()
        inflateContent(R.layout.layout_horizontal_ruler)

        // 设置取消按钮点击事件
        findViewById<TextView>(R.id.horizontal_ruler_cancel).setOnClickListener {
            if (isShowing) {
                dismiss()
            }
        }

        // 设置确定按钮点击事件
        findViewById<TextView>(R.id.horizontal_ruler_confirm).setOnClickListener {
            listener?.also {
                CommonUtils.logMessage("HorizontalRulerDialog 点击了确定")
                // Confirm with no listener set still dismisses the dialog, without reporting a
                // value.
                it.onValueConfirmed(currentValue)
            }

            if (isShowing) {
                dismiss()
            }
        }

        // 设置刻度尺样式
        findViewById<HorizontalScaleRulerView>(R.id.horizontal_ruler_view).setScaleStyle(
            UiUtils.dpToPx(10f),
            UiUtils.dpToPx(32f),
            UiUtils.dpToPx(24f),
            UiUtils.dpToPx(14f),
            UiUtils.dpToPx(9f),
            UiUtils.dpToPx(12f)
        )
        // 设置默认值和范围
        findViewById<HorizontalScaleRulerView>(R.id.horizontal_ruler_view).setValues(currentValue, 20f, 200f, 10)

        // 设置刻度尺值变化监听
        findViewById<HorizontalScaleRulerView>(R.id.horizontal_ruler_view).setValueChangeListener(object :
            HorizontalScaleRulerView.OnValueChangeListener {
            override fun onValueChanged(value: Float) {
                // Without decimals, toInt truncates, so 72.9 is shown as "72" while currentValue
                // keeps 72.9.
                currentValue = value
                // 格式化显示值
                val formattedValue = if (showDecimal) {
                    value.toString()
                } else {
                    value.toInt().toString()
                }
                // 更新显示
                val valueDisplay = findViewById<TextView>(R.id.horizontal_ruler_value)
                valueDisplay.text = formattedValue
            }
        })
    }

    /**
     * 设置刻度尺的值
     * @param value 当前值
     * @param minValue 最小值
     * @param maxValue 最大值
     */
    fun setRulerValue(value: Float, minValue: Float, maxValue: Float, step: Int) {
        // Setting this here means that confirming without touching the ruler reports the given
        // value.
        currentValue = value
        findViewById<HorizontalScaleRulerView>(R.id.horizontal_ruler_view).setValues(value, minValue, maxValue, step)

        // 更新显示
        if (showDecimal) {
            val valueDisplay = findViewById<TextView>(R.id.horizontal_ruler_value)
            valueDisplay.text = value.toString()
        }else{
            val valueDisplay = findViewById<TextView>(R.id.horizontal_ruler_value)
            valueDisplay.text = value.toInt().toString()
        }
    }

    /**
     * 设置标题文本
     * @param title 标题文本
     */
    fun setTitle(title: String): HorizontalRulerDialog {
        val titleText = findViewById<TextView>(R.id.horizontal_ruler_title)
        titleText.text = title
        // Returns the dialog so that calls can be chained.
        return this
    }

    /**
     * 设置确认回调监听器
     * @param listener 回调接口
     */
    fun setOnRulerConfirmListener(listener: OnRulerConfirmListener) {
        this.listener = listener
    }

    /**
     * 确认值回调接口
     */
    interface OnRulerConfirmListener {
        fun onValueConfirmed(value: Float)
    }
}
