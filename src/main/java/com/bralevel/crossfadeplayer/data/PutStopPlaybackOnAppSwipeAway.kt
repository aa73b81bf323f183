/*
 * Stores the stop-playback-on-swipe-away flag as a boolean in mutable DataStore preferences.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun putStopPlaybackOnAppSwipeAway(prefs: MutablePreferences, enabled: Boolean) {
    prefs[KEY_STOP_PLAYBACK_ON_APP_SWIPE_AWAY] = enabled
}
