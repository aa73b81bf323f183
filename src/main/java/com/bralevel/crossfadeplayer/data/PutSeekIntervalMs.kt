/*
 * Stores the seek interval, in milliseconds, into mutable DataStore preferences.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun putSeekIntervalMs(prefs: MutablePreferences, ms: Long) {
    prefs[KEY_SEEK_INTERVAL_MS] = ms
}
