/*
 * Shared by all three DateWheelDialog wheels; it holds no fields, so one instance serves each
 * wheel it is registered on.
 */
package com.alrevo.run.widget

import ben.upsilon.pickerview.WheelView
import ben.upsilon.pickerview.e_2

internal object WheelScrollListener : e_2 { //传入的条目不是当前条目时，滚动到该条目
    override fun a(wheel: WheelView, state: Int) {
        val current = wheel.currentItem
        if (state != current) {
            wheel.a(state, true, 500)
        }
    }
}
