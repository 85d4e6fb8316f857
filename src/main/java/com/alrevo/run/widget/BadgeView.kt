/*
 * Attaches a small count badge to an existing view and updates it. bindTarget must be called
 * first: it creates or reuses a TextView badge and places it in a FrameLayout tagged "badge" that
 * takes the target view's place. The setters and setBadgeNumber then act on that badge; before
 * binding they change nothing visible because the badge reference is still null. The wrapper tag
 * and the target's own tag let a second bind on the same view find its existing badge instead of
 * adding another.
 */
package com.alrevo.run.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Typeface
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.util.CommonUtils

/**
 * 支持用于消息个数显示的BadgeView。  已支持为FrameLayout时进行动态处理
 */

class BadgeView {
    private val tag = javaClass.simpleName

    private var context: Context? = null
    private var badgeView: BadgeTextView? = null
    private var count: Int = 0
    private var anchorView: View? = null

    private var backgroundColor: Int = 0xffff0000.toInt()
    private var textColor: Int = 0xffffffff.toInt()
    private var text: String = ""


    /**
     * Despite the name, this sets the badge's text color, not its background.
     */
    fun setBadgeColor(color: Int): BadgeView {
        badgeView?.setTextColor(color)
        return this
    }

    fun setBadgeTextSize(size: Float): BadgeView {
        badgeView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        return this
    }


    fun setBadgeBackground(resId: Int): BadgeView {
        badgeView?.setBackgroundResource(resId)
        return this
    }

    /**
     *  支持动态设置FrameLayout来显示BadgeView
     */
    fun bindTarget(v: View): BadgeView {
        // A badge already attached to this view (by tag or in its "badge" wrapper) is reused.
        val wrapper = v.parent as? FrameLayout
        var existing = v.tag as? BadgeTextView
        // The wrapper is scanned only when the target's tag does not already hold a badge; if
        // several badge children exist, the last one found wins.
        if (existing == null && wrapper != null && wrapper.tag == "badge") {
            for (i in 0 until wrapper.childCount) {
                val child = wrapper.getChildAt(i)
                if (child is BadgeTextView) existing = child
            }
        }
        if (existing != null) {
            context = v.context
            anchorView = v
            badgeView = existing
            return this
        }
        context = v.context
        anchorView = v
        badgeView = BadgeTextView(context)
        // The badge is stored in the target's tag only when the tag is free, so a view whose tag
        // is already in use is matched later through its wrapper instead.
        if (v.tag == null) v.tag = badgeView
        badgeView?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // 设定默认的背景，与文字颜色,居中显示
        badgeView?.setBackgroundResource(R.drawable.badge)
        badgeView?.setTextColor(textColor)
        badgeView?.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD)
        badgeView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f)
        badgeView?.gravity = Gravity.CENTER
        if (v.parent != null) {
            CommonUtils.logMessage("remove view -> mBadgeView :${badgeView?.hashCode()}", tag)
            (v.parent as ViewGroup).removeView(badgeView)
        }

        // The parent is already a badge wrapper but held no badge, so the new badge is added there
        // against the right edge without wrapping again.
        if (v.parent is FrameLayout && (v.parent as FrameLayout).tag == "badge") {
            CommonUtils.logMessage("add view -> mBadgeView :${badgeView?.hashCode()} ", tag)
            (v.parent as FrameLayout).addView(badgeView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT))
            return this
        }

        if (v.parent is ViewGroup) {
            CommonUtils.logMessage("add view for new framelayout -> mBadgeView :${badgeView?.hashCode()}", tag)
            val vgContainer = v.parent as ViewGroup
            // The target is replaced by a new FrameLayout at the same index and with the same
            // layout params, so siblings keep their order and the slot keeps its size; the target
            // then fills the wrapper and the badge overlays its right edge.
            val index = vgContainer.indexOfChild(v)
            vgContainer.removeView(v)
            val framelayout = FrameLayout(context)
            framelayout.tag = "badge"
            val parms = v.layoutParams // 新建的FrameLayout沿用该子View原来的LayoutParams
            framelayout.layoutParams = parms
            v.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            vgContainer.addView(framelayout, index, parms)
            framelayout.addView(v)
            framelayout.addView(badgeView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT))
        } else if (v.parent == null) {
            // With no parent the badge is created but never attached, so later counts change a
            // view that is not on screen.
            Log.e(javaClass.simpleName, "ParentView is needed")
        }
        return this
    }


    fun setBadgeCount(count: Int): BadgeView = setBadgeNumber(count)

    /**
     * Counts of zero or less hide the badge; 1 to 99 show the number, e.g. 7 shows "7"; anything
     * above 99, e.g. 150, keeps the badge visible with empty text.
     */
    fun setBadgeNumber(count: Int): BadgeView {
        this.count = count
        if (count <= 0) {
            badgeView?.visibility = View.GONE
        } else {
            if (1 > count || 99 < count) {
                badgeView?.visibility = View.VISIBLE
                badgeView?.text = ""
            } else {

                badgeView?.visibility = View.VISIBLE
                badgeView?.text = count.toString()
            }
        }

        return this
    }

    private class BadgeTextView(context: Context?) : TextView(context) {

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
        }

        override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
            super.onSizeChanged(w, h, oldw, oldh)
        }
    }
}
