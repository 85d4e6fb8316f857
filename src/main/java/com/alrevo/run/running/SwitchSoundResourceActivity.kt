package com.alrevo.run.running

import android.os.Bundle
import android.view.View
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.util.PreferenceManager

/**
 * Picks the voice of the run prompts (voice_type: 0 female, 1 male, 2 child, as SetSoundActivity
 * names them); the choice is kept in the user setting and SetSoundActivity shows it on return.
 */
class SwitchSoundResourceActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_switch_sound_resource)
        findViewById<View>(R.id.txt_sound_female).setOnClickListener { choose(0) }
        findViewById<View>(R.id.txt_sound_male).setOnClickListener { choose(1) }
        findViewById<View>(R.id.txt_sound_child).setOnClickListener { choose(2) }
    }

    private fun choose(voiceType: Int) {
        val setting = PreferenceManager.getUserSetting()
        setting.voice_type = voiceType
        PreferenceManager.setUserSetting(setting)
        finish()
    }
}
