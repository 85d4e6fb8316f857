/*
 * Builds a card row from an inflated layout that holds a left and a right text view, styled once
 * from XML attributes when the view is created. The constructor inflates the layout into itself,
 * reads the text, size and color for each side from the styled attribute array by index, and then
 * recycles the array. The background is fixed. setTxtRight later replaces the right text and gives
 * it a bold, darker style.
 */
package com.alrevo.run.mine.view.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.alrevo.run.R
import com.alrevo.run.util.CommonUtils
import kotlinx.android.synthetic.main.custom_events_card_item.view.*

/**活动卡片自定义项
 *
 */
class CustomEventsCardItem @JvmOverloads constructor(context: Context,
                                                     attrs: AttributeSet? = null,
                                                     defStyleAttr: Int = 0) :RelativeLayout(context,attrs,defStyleAttr){

    init {
        // Inflating with attachToRoot true adds the layout's children to this RelativeLayout, so
        // item_txt_left and item_txt_right below resolve only after this call.
        LayoutInflater.from(context).inflate(R.layout.custom_events_card_item,this,true)

        val typedArray = context.obtainStyledAttributes(attrs,R.styleable.CustomEventsCardItem)

        if (typedArray != null) {

            //背景
            setBackgroundDrawable(resources.getDrawable(R.drawable.bg_events_card_item))

            //item_txt_left
            var text = typedArray.getString(1)
            CommonUtils.logMessage("text = $text")
            item_txt_left.text = text

            // getDimension returns pixels and the fallback is 14sp converted to pixels, so the
            // size is applied as COMPLEX_UNIT_PX and is not scaled a second time.
            var textSize = typedArray.getDimension(3,TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, resources.displayMetrics))
            CommonUtils.logMessage("textSize = $textSize")
            item_txt_left.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)

            var textColor = typedArray.getColor(2, resources.getColor(R.color.color_six))
            CommonUtils.logMessage("textColor = $textColor")
            item_txt_left.setTextColor(textColor)

            //item_txt_right
            var textRight = typedArray.getString(4)
            CommonUtils.logMessage("text = $text")
            item_txt_right.text = textRight

            var textSizeRight = typedArray.getDimension(6,TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, resources.displayMetrics))
            CommonUtils.logMessage("textSize = $textSize")
            item_txt_right.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeRight)

            var textColorRight = typedArray.getColor(5, resources.getColor(R.color.color_nine_gray))
            CommonUtils.logMessage("textColor = $textColor")
            item_txt_right.setTextColor(textColorRight)

            // The array goes back to the pool only after every value has been read from it.
            typedArray.recycle()
        }
    }

    // Overrides the XML color and sets bold on every call; nothing here restores the attribute
    // styling afterwards.
    fun setTxtRight(text: String){
        item_txt_right.text = text
        item_txt_right.setTextColor(resources.getColor(R.color.color_three))
        item_txt_right.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
    }
}
