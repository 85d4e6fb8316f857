package com.alrevo.run.util

import android.content.Context
import android.media.AudioManager
import android.media.SoundPool
import android.telephony.TelephonyManager
import com.alrevo.run.R

class SoundPlayer(val context: Context) {

    enum class WalkSound {
        wm_dialog_end,
        wm_dialog_continue, wm_start, wm_end, wm_pause, wm_continue, wm_complete, wm_start_guide, wm_leave_guide
    }

    private val tag = "WMSoundPool"
    private val audioManager: AudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val soundIds = HashMap<WalkSound, Int>()
    private var soundPool: SoundPool? = null
    private var isLoaded: Boolean = false
    private var streamId: Int = 0

    fun initSoundPool(MAX: Int) {
        soundPool = SoundPool(MAX, AudioManager.STREAM_MUSIC, 100)
        soundPool?.autoPause()
        soundPool?.autoResume()
        // isLoaded becomes true when a finished sampleId equals the number of sounds registered so
        // far, e.g. sampleId 8 with 8 map entries; it is never reset.
        soundPool?.setOnLoadCompleteListener { _, sampleId,
                                               status ->
            CommonUtils.logMessage("size > " + MAX + " sampleId > " + sampleId + " and status > " + status, tag)
            if (soundIds.size == sampleId) {
                isLoaded = true
            }
            CommonUtils.logMessage("can play > $isLoaded", tag)
        }
    }

    fun loadSounds() {
        // Eight streams and eight entries, one per WalkSound except wm_complete, which gets no
        // sample here.
        initSoundPool(8)
        // voice_type 1 picks the male clips; any other value picks the female ones.
        if (PreferenceManager.getUserSetting().voice_type == 1) {
            // Loading runs off the calling thread; play does nothing until isLoaded is set.
            CommonUtils.runInBackground {
                soundIds[WalkSound.wm_start] = soundPool!!.load(context, R.raw.wm_male_start, 1)
                soundIds[WalkSound.wm_end] = soundPool!!.load(context, R.raw.wm_male_end, 1)
                soundIds[WalkSound.wm_pause] = soundPool!!.load(context, R.raw.wm_male_pause, 1)
                soundIds[WalkSound.wm_continue] = soundPool!!.load(context, R.raw.wm_male_continue, 1)
                // The dialog variants reuse the continue and end clips but receive their own
                // sample ids.
                soundIds[WalkSound.wm_dialog_continue] = soundPool!!.load(context, R.raw.wm_male_continue, 1)
                soundIds[WalkSound.wm_dialog_end] = soundPool!!.load(context, R.raw.wm_male_end, 1)
                soundIds[WalkSound.wm_start_guide] = soundPool!!.load(context, R.raw.wm_male_start_guide, 1)
                soundIds[WalkSound.wm_leave_guide] = soundPool!!.load(context, R.raw.wm_male_leave_guide, 1)
            }
        } else {
            CommonUtils.runInBackground {
                soundIds[WalkSound.wm_start] = soundPool!!.load(context, R.raw.wm_female_start, 1)
                soundIds[WalkSound.wm_end] = soundPool!!.load(context, R.raw.wm_female_end, 1)
                soundIds[WalkSound.wm_pause] = soundPool!!.load(context, R.raw.wm_female_pause, 1)
                soundIds[WalkSound.wm_continue] = soundPool!!.load(context, R.raw.wm_female_continue, 1)
                soundIds[WalkSound.wm_dialog_continue] = soundPool!!.load(context, R.raw.wm_female_continue, 1)
                soundIds[WalkSound.wm_dialog_end] = soundPool!!.load(context, R.raw.wm_female_end, 1)
                soundIds[WalkSound.wm_start_guide] = soundPool!!.load(context, R.raw.wm_female_start_guide, 1)
                soundIds[WalkSound.wm_leave_guide] = soundPool!!.load(context, R.raw.wm_female_leave_guide, 1)
            }
        }
    }

    fun play(statusSound: WalkSound) {
        if (PreferenceManager.getUserSetting().voice == 0) {
            return
        }
        val audioCurrentVolume: Float = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
        val audioMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // The numerator is a Float, so this is not integer division: volume 9 of max 15 gives 0.6
        // for both channels.
        val volumeRatio = audioCurrentVolume / audioMaxVolume
        val priority = 1
        val no_loop = 0
        val normal_play_rate = 1.0f
        if (isLoaded) {
            // States 1 and 2 are ringing and off-hook; prompts are skipped during either.
            if (!isPhoneInCall()) {
                // Only the latest stream id is kept, so stop() halts just the most recent prompt.
                streamId = soundPool!!.play(soundIds[statusSound]!!, volumeRatio, volumeRatio, priority, no_loop,
                        normal_play_rate)
            }
        }
    }

    fun release() {
        // Requires initSoundPool or loadSounds to have run first.
        soundPool!!.release()
    }

    fun stop() {
        if (soundPool != null) {
            soundPool?.stop(streamId)
        }
    }

    private fun isPhoneInCall(): Boolean {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return 2 == tm.callState || 1 == tm.callState
    }
}
