package com.alrevo.run.find.activity

import android.view.View

internal class EmptyOnClickListener : View.OnClickListener {
    override fun onClick(p0: View?) {
        // Consumes the click so it does not reach the views behind the card
    }
}
