/*
 * Plain activity that only shows the finish-run layout; it holds no state or logic.
 */
package com.alrevo.run.running

import android.app.Activity
import android.os.Bundle
import com.alrevo.run.R

class FinishRunActivity : Activity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_finish_run)
    }
}
