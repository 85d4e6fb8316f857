package com.alrevo.run.find.activity

import android.view.View

internal class EmptyOnClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        // Consumes the click so it does not reach the views behind the card
    }
}
