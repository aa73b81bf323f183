/*
 * Called as a function, it stores the given Float speed unchanged under its key; nothing is
 * clamped.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.MutablePreferences

private class PlaybackSpeedEdit(
    private val speed: Float
) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        prefs[KEY_PLAYBACK_SPEED] = speed
    }
}
