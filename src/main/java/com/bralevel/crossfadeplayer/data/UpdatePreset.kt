/*
 * Replaces the stored hearing-sensitivity preset whose id matches the given one, then re-encodes
 * and saves the whole list.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun updatePreset(prefs: MutablePreferences, preset: HearingSensitivityPreset) {
    val current = decodePresets(prefs[KEY_PRESETS] ?: "")
    // Only entries with a matching id are swapped; if none matches, the same list is written back
    // and nothing is added.
    val updated = current.map { if (it.id == preset.id) preset else it }
    prefs[KEY_PRESETS] = encodePresets(updated)
}
