/*
 * Closes itself as soon as it is created, without showing any layout.
 */
package com.alrevo.run.iot

import android.app.Activity
import android.os.Bundle

class NotificationActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isTaskRoot
        finish()
    }
}
