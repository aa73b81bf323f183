/*
 * Appends a preset to the stored list by decoding it, adding the preset at the end, and
 * re-encoding.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.MutablePreferences

suspend fun addPreset(prefs: MutablePreferences, preset: HearingSensitivityPreset) {
    val current = decodePresets(prefs[KEY_PRESETS] ?: "")
    prefs[KEY_PRESETS] = encodePresets(current + preset)
}
