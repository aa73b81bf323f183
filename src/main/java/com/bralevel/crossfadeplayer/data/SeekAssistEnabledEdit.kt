/*
 * Called as a function, it writes the fixed seek-assist boolean into the given preferences,
 * replacing earlier values.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.MutablePreferences

private class SeekAssistEnabledEdit(private val enabled: Boolean) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        prefs[KEY_SEEK_ASSIST_ENABLED] = enabled
    }
}
