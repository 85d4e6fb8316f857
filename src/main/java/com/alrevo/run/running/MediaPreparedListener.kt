/*
 * Starts a MediaPlayer once it is prepared, then sets both channels to full volume.
 */
package com.alrevo.run.running

import android.media.MediaPlayer

object MediaPreparedListener : MediaPlayer.OnPreparedListener {
  override fun onPrepared(mediaPlayer: MediaPlayer?) {
    mediaPlayer!!.start()
    mediaPlayer.setVolume(1f, 1f)
  }
}
