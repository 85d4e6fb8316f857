/*
 * Stores each toggle of the screen-lock switch in preferences; RunSettingActivity attaches it to
 * that switch.
 */
package com.alrevo.run.running

import com.suke.widget.SwitchButton
import com.alrevo.run.util.PreferenceManager

object ScreenLockSwitchListener : SwitchButton.OnCheckedChangeListener {
    override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {
        PreferenceManager.setLockScreen(isChecked)
    }
}
