/*
 * Writes the equalizer on/off flag, replacing any Boolean stored before.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun setEqualizerEnabledEdit(prefs: MutablePreferences, enabled: Boolean) {
    prefs[KEY_EQUALIZER_ENABLED] = enabled
}
