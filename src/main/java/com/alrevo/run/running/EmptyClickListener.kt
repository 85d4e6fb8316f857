/*
 * Click listener whose click handler does nothing and keeps no state.
 */
package com.alrevo.run.running

import android.view.View

object EmptyClickListener : View.OnClickListener {
    override fun onClick(v: View) { }
}
