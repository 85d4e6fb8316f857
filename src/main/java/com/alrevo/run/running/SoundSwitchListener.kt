/*
 * A singleton listener that stores the background-playback switch state in PreferenceManager each
 * time it changes.
 */
package com.alrevo.run.running

import com.suke.widget.SwitchButton
import com.alrevo.run.util.PreferenceManager

object SoundSwitchListener : SwitchButton.OnCheckedChangeListener {
    override fun onCheckedChanged(view: SwitchButton, isChecked: Boolean) {
        PreferenceManager.setIsGroudFrontSoundPlay(isChecked)
    }
}
