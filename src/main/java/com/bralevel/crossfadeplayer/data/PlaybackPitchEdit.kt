/*
 * Called as a function, it stores the given Float pitch unchanged under its key; nothing is
 * clamped.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.MutablePreferences

private class PlaybackPitchEdit(
    private val pitch: Float
) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        prefs[KEY_PLAYBACK_PITCH] = pitch
    }
}
