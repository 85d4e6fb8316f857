package com.alrevo.run.ui.discovery

import android.webkit.ValueCallback

object NoOpValueCallback : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        // The script result is not used.
    }
}
