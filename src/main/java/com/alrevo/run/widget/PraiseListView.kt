/*
 * Joins the nick names into one spannable string. A clickable span over each name calls back with
 * that entry's index in the list given.
 */
package com.alrevo.run.widget

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.model.moment.Praises
import com.alrevo.run.social.emoji.ColorClickableSpan

/**
 * The names of those who praised, separated by commas; a tap on a name reports its position.
 */
class PraiseListView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    interface OnPraiseClickListener {
        fun onClick(position: Int)
    }

    private var listener: OnPraiseClickListener? = null

    init {
        // Without a link movement method, taps never reach the clickable spans.
        movementMethod = LinkMovementMethod.getInstance()
    }

    fun setOnItemClickListener(listener: OnPraiseClickListener) {
        this.listener = listener
    }

    fun setDatas(praises: List<Praises>?) {
        val color = resources.getColor(R.color.praise_item_default)
        val builder = SpannableStringBuilder()
        // A null or empty list leaves the text empty and clears any earlier names.
        praises?.forEachIndexed { position, praise ->
            if (position > 0) builder.append(", ")
            // The span covers only the name, not the comma and space, so a tap between names
            // reports nothing.
            val start = builder.length
            builder.append(praise.nick_name)
            builder.setSpan(object : ColorClickableSpan(color) {
                override fun onClick(widget: View) {
                    // The position is fixed per span, but the listener is read at tap time, so a
                    // listener set after setDatas still hears taps.
                    listener?.onClick(position)
                }
            }, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        text = builder
    }
}
