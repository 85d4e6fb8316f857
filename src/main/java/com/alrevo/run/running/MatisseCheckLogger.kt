/*
 * Check listener that only logs each checked-state change through CommonUtils, with no other
 * effect.
 */
package com.alrevo.run.running

import com.alrevo.run.matisse.listener.MatisseCheckListener
import com.alrevo.run.util.CommonUtils

object MatisseCheckLogger : MatisseCheckListener {
    override fun onCheckedChanged(isChecked: Boolean) {
        CommonUtils.logMessage("onCheck: isChecked=$isChecked", "isChecked")
    }
}
