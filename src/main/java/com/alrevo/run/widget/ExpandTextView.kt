package com.alrevo.run.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.TextView

/**
 * Long text folded to the first lines with an ellipsis; a tap unfolds it and the next folds it.
 */
class ExpandTextView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    private var expanded = false

    init {
        ellipsize = TextUtils.TruncateAt.END
        maxLines = FOLDED_LINES
        setOnClickListener {
            expanded = !expanded
            maxLines = if (expanded) Int.MAX_VALUE else FOLDED_LINES
        }
    }

    companion object {
        private const val FOLDED_LINES = 6
    }
}
