/*
 * Stores the active preset id; null removes the key instead, so no preset is active.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun setActivePresetIdEdit(prefs: MutablePreferences, id: String?) {
    if (id == null) prefs.remove(KEY_ACTIVE_PRESET_ID) else prefs[KEY_ACTIVE_PRESET_ID] = id
}
