/*
 * Stores the song-end behavior setting in mutable DataStore preferences.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun putSongEndBehavior(prefs: MutablePreferences, behavior: SongEndBehavior) {
    // Saved as the enum constant's name string.
    prefs[KEY_SONG_END_BEHAVIOR] = behavior.name
}
