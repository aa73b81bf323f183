/*
 * Drops every stored preset whose id matches, then clears the active preset id if it named that
 * preset.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun removePresetEdit(prefs: MutablePreferences, id: String) {
    val current = prefs[KEY_PRESETS].orEmpty()
        .let(::decodePresets)
    prefs[KEY_PRESETS] = encodePresets(current.filterNot { it.id == id })
    if (prefs[KEY_ACTIVE_PRESET_ID] == id) {
        prefs.remove(KEY_ACTIVE_PRESET_ID)
    }
}
