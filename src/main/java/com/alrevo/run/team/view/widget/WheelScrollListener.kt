/*
 * One listener shared by all three picker wheels: when the reported item differs from the wheel's
 * current item, it calls wheel.a with that item, true and 500.
 */
package com.alrevo.run.team.view.widget

import ben.upsilon.pickerview.WheelView
import ben.upsilon.pickerview.e_2

internal object WheelScrollListener : e_2 {
    override fun a(wheel: WheelView, currentItem: Int) {
        if (currentItem != wheel.currentItem) {
            wheel.a(currentItem, true, 500)
        }
    }
}
