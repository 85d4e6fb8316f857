/*
 * Singleton check listener that only logs each change of the checked state and does nothing else.
 */
package com.alrevo.run.running

import com.alrevo.run.matisse.listener.MatisseCheckListener
import com.alrevo.run.util.CommonUtils

object MatisseCheckCallback : MatisseCheckListener {
    override fun onCheck(isChecked: Boolean) {
        CommonUtils.logMessage("onCheck: isChecked=$isChecked", "isChecked")
    }
}
