/*
 * MediaPlayer error listener that returns false, leaving every error unhandled.
 */
package com.alrevo.run.running

import android.media.MediaPlayer

object MediaErrorListener : MediaPlayer.OnErrorListener {

  override fun onError(mediaPlayer: MediaPlayer?, what: Int, extra: Int): Boolean {
    return false
  }
}
