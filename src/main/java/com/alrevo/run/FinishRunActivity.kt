/*
 * Empty activity screen that only shows the finish-run layout when created.
 */
package com.alrevo.run

import android.app.Activity
import android.os.Bundle

class FinishRunActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_finish_run)
    }
}
