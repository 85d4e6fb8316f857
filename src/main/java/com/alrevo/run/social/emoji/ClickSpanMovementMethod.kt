/*
 * Highlights a ClickableSpan in a TextView while it is pressed and fires its click when the finger
 * lifts. On ACTION_DOWN, onTouchEvent maps the touch point to a text offset, keeps the spans found
 * there, selects the first one's range and lays a BackgroundColorSpan over it. On ACTION_UP it
 * calls that span's onClick, removes the highlight and clears the selection. The span array and
 * the highlight span carry state from DOWN to UP, so UP relies on a DOWN having come first. Every
 * event is then passed on to Touch.onTouchEvent for scrolling.
 */
package com.alrevo.run.social.emoji

import android.text.Selection
import android.text.Spannable
import android.text.method.BaseMovementMethod
import android.text.method.Touch
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView

import com.alrevo.run.R
import com.alrevo.run.base.app.BaseApplication

class ClickSpanMovementMethod : BaseMovementMethod {

    private val tag = "CircleMovementMethod"
    /**
     * Filled on each DOWN and read on UP; only the first element is ever clicked or highlighted.
     */
    private var clickableSpans: Array<ClickableSpan>? = null // 超链接span，可能多个
    private var selectionSpan: BackgroundColorSpan? = null// 选中的背景色span
    /**
     * Set false by a DOWN that hits a span and true by a DOWN that hits none; UP does not reset
     * it.
     */
    private var idle = true// 是否空闲状态
    /**
     * Null when there was no current activity during the one-argument constructor; DOWN then falls
     * back to the transparent color resource.
     */
    private var widgetBgColor: Int? = null // TextView背景色
    private var clickableSpanBgColor: Int = 0 //可点击span的背景色

    //clickableSpanBgClor 可点击span选中时背景色
    constructor (clickableSpanBgClor: Int) {
        clickableSpanBgColor = clickableSpanBgClor
        //TextView背景色取透明色，取不到资源时为null
        if (BaseApplication.getCurrentActivity() != null) {
            val ctx = BaseApplication.getCurrentActivity()
            widgetBgColor = ctx?.resources?.getColor(transparentColor)
        }
    }


    /**
     * @param clickableSpanBgClor 可点击span选中时背景色
     * @param textViewBgColor     TextView控件背景色
     */
    constructor (clickableSpanBgClor: Int, textViewBgColor: Int) {
        widgetBgColor = textViewBgColor
        clickableSpanBgColor = clickableSpanBgClor
    }


    fun isIdle(): Boolean {
        return idle
    }

    /**
     * 按下可点击span时显示选中背景色，抬起时触发该span的点击事件
     */
    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {

        when (event.action) {
        //点击
            MotionEvent.ACTION_DOWN -> {
                //获取到textview上的动作
                //将事件转换成文字
                var x = event.x.toInt()
                var y = event.y.toInt()
                // Converts view coordinates to layout coordinates by removing padding and adding
                // scroll, e.g. x=120 with totalPaddingLeft=20 and scrollX=0 gives 100.
                x -= widget.totalPaddingLeft
                y -= widget.totalPaddingTop
                x += widget.scrollX
                y += widget.scrollY
                val layout = widget.layout
                // The line comes from the vertical position, then the character offset within that
                // line comes from the horizontal position.
                val line = layout.getLineForVertical(y)
                val xOff = layout.getOffsetForHorizontal(line, x.toFloat())

                //获取点击处的span
                clickableSpans = buffer.getSpans(xOff, xOff, ClickableSpan::class.java)
                if (clickableSpans!!.isNotEmpty()) {
                    idle = false
                    val spanStart = buffer.getSpanStart(clickableSpans!![0])
                    Selection.setSelection(buffer, spanStart, buffer.getSpanEnd(clickableSpans!![0]))
                    selectionSpan = BackgroundColorSpan(clickableSpanBgColor)
                    // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the
                    // highlight.
                    buffer.setSpan(selectionSpan, buffer.getSpanStart(clickableSpans!![0]), buffer.getSpanEnd(clickableSpans!![0]),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                } else {
                    idle = true
                    val bgColor = widgetBgColor
                    if (bgColor != null) {
                        widget.setBackgroundColor(bgColor)
                    } else {
                        widget.setBackgroundResource(transparentColor)
                    }
                }
            }

            MotionEvent.ACTION_UP -> {
                // The array set by the preceding DOWN decides whether a click fires.
                if (clickableSpans!!.isNotEmpty()) {
                    //触发点击事件
                    clickableSpans!![0].onClick(widget)
                    if (null != selectionSpan) {
                        buffer.removeSpan(selectionSpan)
                    }
                }
                Selection.removeSelection(buffer)
                // The background is reset to the transparent resource even when a TextView color
                // was passed in.
                widget.setBackgroundResource(R.color.transparent)
            }
            // Moving keeps the current highlight and selection.
            MotionEvent.ACTION_MOVE -> {

            }
            else -> {
                // Other actions, such as cancel, drop the highlight without firing a click or
                // clearing the selection.
                if (null != selectionSpan)
                    buffer.removeSpan(selectionSpan)
                widget.setBackgroundResource(R.color.transparent)
            }
        }
        // Whether the event counts as consumed depends only on Touch's scroll handling.
        return Touch.onTouchEvent(widget, buffer, event)
    }

    companion object  ClickSpanMovementCompanion {

        private val transparentColor = R.color.transparent
        private val defaultClickableColor = R.color.default_clickable_color
    }
}
