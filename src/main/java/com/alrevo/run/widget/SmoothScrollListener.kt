/*
 * Stateless listener that, when bef differs from the wheel's currentItem, passes bef, true and 500
 * to the wheel's a.
 */
package com.alrevo.run.widget

import ben.upsilon.pickerview.WheelView
import ben.upsilon.pickerview.e_2

internal object SmoothScrollListener : e_2 {
    override fun a(wheelView: WheelView, bef: Int) {
        if (bef != wheelView.currentItem) {
            wheelView.a(bef, true, 500)
        }
    }
}
