/*
 * Logs each stored change as the changed key and the value now held for it, tagged
 * PreferenceManager.
 */
package com.alrevo.run.util

import android.content.SharedPreferences

internal object PreferenceChangeListener : SharedPreferences.OnSharedPreferenceChangeListener {
    override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String?) {
        CommonUtils.logMessage(
            key + " :>  " + preferences.all[key],
            "PreferenceManager",
        )
    }
}
