/*
 * Stores each toggle of the bright-screen switch in preferences; RunSettingActivity attaches it to
 * that switch.
 */
package com.alrevo.run.running

import com.suke.widget.SwitchButton
import com.alrevo.run.util.PreferenceManager

object BrightLockSwitchListener : SwitchButton.OnCheckedChangeListener {
    override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {
        PreferenceManager.setBrightScreen(isChecked)
    }
}
