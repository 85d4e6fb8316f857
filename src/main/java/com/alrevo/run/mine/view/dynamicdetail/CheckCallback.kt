/*
 * Receives the picker's check-state changes and only logs the new value; PublishDynamicFragment
 * registers it as the check listener.
 */
package com.alrevo.run.mine.view.dynamicdetail

import com.alrevo.run.matisse.listener.MatisseCheckListener
import com.alrevo.run.util.CommonUtils

internal object CheckCallback : MatisseCheckListener {

    override fun onCheckedChanged(isChecked: Boolean) {
        CommonUtils.logMessage("onCheck: isChecked=$isChecked", "isChecked")
    }
}
