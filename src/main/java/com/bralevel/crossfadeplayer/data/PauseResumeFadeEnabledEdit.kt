/*
 * Called as a function, it writes the fixed pause/resume fade boolean into the given preferences,
 * replacing earlier values.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.MutablePreferences

private class PauseResumeFadeEnabledEdit(
    private val enabled: Boolean
) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        prefs[KEY_PAUSE_RESUME_FADE_ENABLED] = enabled
    }
}
