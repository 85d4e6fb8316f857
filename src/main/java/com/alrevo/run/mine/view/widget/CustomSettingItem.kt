/*
 * Builds a settings row from a left label, an optional right label, an arrow icon and a bottom
 * divider, all inflated into this RelativeLayout. Each part is configured once from styled XML
 * attributes read by index. Background color, texts, sizes, colors and the visibility of each part
 * each have their own default, and the array is recycled after reading. setTxtRight changes only
 * the right text.
 */
package com.alrevo.run.mine.view.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.alrevo.run.R
import com.alrevo.run.util.CommonUtils
import kotlinx.android.synthetic.main.custom_setting_item.view.*

/**设置项
 *
 */
class CustomSettingItem @JvmOverloads constructor(context: Context,
                                        attrs: AttributeSet? = null,
                                        defStyleAttr: Int = 0) : RelativeLayout(context,attrs,defStyleAttr){

    init {

        LayoutInflater.from(context).inflate(R.layout.custom_setting_item,this,true)

        val typedArray = context.obtainStyledAttributes(attrs,R.styleable.CustomSettingItem)

        if (typedArray != null) {

            //背景
            var bgColor = typedArray.getColor(2,Color.WHITE)
            setBackgroundColor(bgColor)

            //item_txt_left
            var text = typedArray.getString(4)
            CommonUtils.logMessage("text = $text")
            item_txt_left.text = text

            // The left size defaults to 16sp and the right to 14sp, both converted to pixels. Both
            // are applied in pixels because getDimension already returns pixels.
            var textSize = typedArray.getDimension(6,TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,16f,resources.displayMetrics))
            CommonUtils.logMessage("textSize = $textSize")
            item_txt_left.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize)

            var textColor = typedArray.getColor(5, resources.getColor(R.color.color_three))
            CommonUtils.logMessage("textColor = $textColor")
            item_txt_left.setTextColor(textColor)

            var visible = typedArray.getBoolean(7,true)
            // A hidden left label uses INVISIBLE, so it keeps its space and the other parts keep
            // their positions.
            item_txt_left.visibility = if(visible) View.VISIBLE else View.INVISIBLE

            //item_txt_right
            var textRight = typedArray.getString(8)
            CommonUtils.logMessage("text = $text")
            item_txt_right.text = textRight

            var textSizeRight = typedArray.getDimension(10,TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,14f,resources.displayMetrics))
            CommonUtils.logMessage("textSize = $textSize")
            item_txt_right.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSizeRight)

            var textColorRight = typedArray.getColor(9, resources.getColor(R.color.color_FF6300))
            CommonUtils.logMessage("textColor = $textColor")
            item_txt_right.setTextColor(textColorRight)

            var visibleRight = typedArray.getBoolean(11,false)
            // The right label is hidden by default and uses GONE, so unless the attribute is true
            // it takes no space in the layout.
            item_txt_right.visibility = if(visibleRight) View.VISIBLE else View.GONE

            //箭头
            var visibleArrow = typedArray.getBoolean(1,true)
            item_arrow.visibility = if(visibleArrow) View.VISIBLE else View.GONE
            // When no icon attribute is set, the arrow falls back to ic_arrow_right.
            var iconArrow = typedArray.getResourceId(0,R.drawable.ic_arrow_right)
            item_arrow.setImageResource(iconArrow)

            //底部线
            var visibleDivider = typedArray.getBoolean(3,true)
            // INVISIBLE keeps the divider's space, so the row's height does not change when the
            // line is hidden.
            item_divider.visibility = if(visibleDivider) View.VISIBLE else View.INVISIBLE

            typedArray.recycle()

        }

    }

    // Sets only the text; if the attribute hid the right label, it stays hidden.
    fun setTxtRight(text: String){
        item_txt_right.text = text
    }



}
