/*
 * Turns a button's switch from unchecked to checked into a short scale-up animation, but only
 * while it is shown on screen.
 */
package com.alrevo.run.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.RadioButton

/**
 * RadioButton that springs from 80% to full size when it becomes checked.
 */
class AnimationRadioButton(context: Context, attrs: AttributeSet?) : RadioButton(context, attrs) {

    override fun setChecked(checked: Boolean) {
        // Read before super.setChecked, since afterwards isChecked already equals checked and the
        // change could not be seen.
        val changed = checked != isChecked
        super.setChecked(checked)
        if (changed && checked && isAttachedToWindow) {
            scaleX = 0.8f
            scaleY = 0.8f
            animate().scaleX(1f).scaleY(1f).setDuration(200).start()
        }
    }
}
