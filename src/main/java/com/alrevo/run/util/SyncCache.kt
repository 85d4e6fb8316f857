/*
 * Keeps track ids, each mapped to a track image path string, in a private SharedPreferences file.
 * init must run first, because every other call dereferences the preferences with !! and throws
 * until then.
 */
package com.alrevo.run.util

import android.content.Context
import android.content.SharedPreferences

object SyncCache {
    private val prefsName = "wei_ma_sync"
    private var sharedPrefs: SharedPreferences? = null

    fun init(context: Context) {
        sharedPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
    }

    fun putKey(key: Long) {
        // Records the id with an empty path, so it already counts in hasEntries. Writes use commit
        // and finish before returning.
        putTrackPath(key, "")
    }

    fun putTrackPath(key: Long, track_png: String) {
        sharedPrefs!!.edit().putString(key.toString(), track_png).commit()
    }

    fun hasEntries(): Boolean {
        val map = sharedPrefs!!.all
        return !map.isEmpty()
    }

    fun getAllEntries(): Map<String, *> {
        return sharedPrefs!!.all
    }

    fun removeTrackPath(key: Long) {
        if (sharedPrefs!!.contains(key.toString())) {
            sharedPrefs!!.edit().remove(key.toString()).commit()
        }
    }
}

/** Older start-up name: its LocalTrackCleaner is this cache of local tracks waiting for sync. */
object SdkInitializer {
    val LocalTrackCleaner = SyncCache
}
